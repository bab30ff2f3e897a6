// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.maps.model;

/** A marker image, made by BitmapDescriptorFactory. The stand-in draws nothing, so it holds nothing. */
public final class BitmapDescriptor
{
	BitmapDescriptor()
	{
	}
}
