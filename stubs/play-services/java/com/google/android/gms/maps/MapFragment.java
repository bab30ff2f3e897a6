// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A framework fragment holding one GoogleMap. Its view is empty, as nothing is drawn; getMapAsync
 * answers at once with the same map every time, so a test gets the screen's map by calling it.
 */
public class MapFragment extends Fragment
{
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return new View(inflater.getContext());
	}

	public void getMapAsync(OnMapReadyCallback callback)
	{
		callback.onMapReady(map);
	}
}
