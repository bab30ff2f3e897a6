// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image, made by BitmapDescriptorFactory. The stand-in draws nothing; it keeps the bitmap for tests. */
public final class BitmapDescriptor
{
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
}
