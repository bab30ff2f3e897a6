// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing: it keeps its markers, camera, map type and listeners. A camera move
 * ends at once, so moveCamera then calls the camera-idle listener. getMarkers and
 * performMarkerClick let a test see the markers and tap one.
 */
public final class GoogleMap
{
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraIdleListener
	{
		void onCameraIdle();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
	private OnMarkerClickListener onMarkerClickListener;
	private OnCameraIdleListener onCameraIdleListener;

	GoogleMap()
	{
	}

	public void setMapType(int type)
	{
		mapType = type;
	}

	public int getMapType()
	{
		return mapType;
	}

	public UiSettings getUiSettings()
	{
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update)
	{
		cameraPosition = update.position;
		// The idle listener runs before moveCamera returns; the real map calls it later, once the
		// move is drawn.
		if (onCameraIdleListener != null)
			onCameraIdleListener.onCameraIdle();
	}

	public CameraPosition getCameraPosition()
	{
		return cameraPosition;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener)
	{
		onCameraIdleListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		onMarkerClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** Removes every marker. */
	public void clear()
	{
		markers.clear();
	}

	/** For tests: the markers on the map now, in the order they were added. */
	public List<Marker> getMarkers()
	{
		return new ArrayList<Marker>(markers);
	}

	/**
	 * For tests: a tap on the marker, handed to the marker-click listener. Returns what the
	 * listener returns (true: the click was consumed), false when none is set.
	 */
	public boolean performMarkerClick(Marker marker)
	{
		// A false result leaves the camera unmoved, though the real map would then centre on the
		// marker and show its info window.
		return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
	}
}
