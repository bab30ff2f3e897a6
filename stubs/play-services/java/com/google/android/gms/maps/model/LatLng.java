// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.maps.model;

/** A position in degrees. */
public final class LatLng
{
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude)
	{
		// Stored unclamped, unlike Play services.
		this.latitude = latitude;
		this.longitude = longitude;
	}

}
