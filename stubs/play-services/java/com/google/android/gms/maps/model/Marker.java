// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.maps.model;

/** A marker on a GoogleMap, as its MarkerOptions gave it. */
public final class Marker
{
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	public Marker(MarkerOptions options)
	{
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition()
	{
		return position;
	}

	public String getTitle()
	{
		return title;
	}

	public String getSnippet()
	{
		return snippet;
	}

	/** For tests: the icon's bitmap, null for the map's default marker. */
	public android.graphics.Bitmap getIconBitmap()
	{
		return icon == null ? null : icon.bitmap;
	}
}
