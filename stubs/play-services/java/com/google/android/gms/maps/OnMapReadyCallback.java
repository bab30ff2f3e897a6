// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
	void onMapReady(GoogleMap map);
}
