// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.location;

/** Receives the positions asked for with FusedLocationProviderClient.requestLocationUpdates. */
public class LocationCallback
{
	public void onLocationResult(LocationResult result)
	{
	}
}
