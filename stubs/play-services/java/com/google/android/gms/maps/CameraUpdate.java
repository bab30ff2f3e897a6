// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move for GoogleMap.moveCamera, made by CameraUpdateFactory: the position it ends at. */
public final class CameraUpdate
{
	final CameraPosition position;

	CameraUpdate(CameraPosition position)
	{
		this.position = position;
	}
}
