// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addMarker makes a Marker from. Position, title, snippet and icon are kept; anchor
 * and alpha only shape the drawing, which the stand-in does not do.
 */
public final class MarkerOptions
{
	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title)
	{
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet)
	{
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v)
	{
		return this;
	}

	public MarkerOptions alpha(float alpha)
	{
		return this;
	}
}
