// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands on to android.location.LocationManager with the GPS provider, so positions come in the way
 * Android delivers them (under Robolectric, through ShadowLocationManager). A missing location
 * permission throws SecurityException from the requests, as LocationManager does.
 */
public class FusedLocationProviderClient
{
	private static final String PROVIDER = LocationManager.GPS_PROVIDER;

	private final LocationManager locationManager;
	/** The Android listener registered for each callback, so removeLocationUpdates finds it. */
	private final Map<LocationCallback, LocationListener> listeners = new HashMap<LocationCallback, LocationListener>();

	FusedLocationProviderClient(Context context)
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * A finished task: it answers with LocationManager.getLastKnownLocation(GPS), which may be
	 * null, or fails with the exception that call throws.
	 */
	public Task<Location> getLastLocation()
	{
		try
		{
			return Task.forResult(locationManager.getLastKnownLocation(PROVIDER));
		}
		catch (RuntimeException e)
		{
			return Task.forException(e);
		}
	}

	/**
	 * Registers an Android LocationListener that wraps each Location into a LocationResult for
	 * the callback, on the given looper (the main one when null). A callback asked for again
	 * replaces its earlier request.
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper)
	{
		removeLocationUpdates(callback);
		LocationListener listener = new LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
			}
		};
		// LocationManager gets the fastest interval as its minimum time between updates, while the
		// request's interval and priority play no part; the real client sets its rate and accuracy
		// from them.
		locationManager.requestLocationUpdates(PROVIDER, request.getFastestInterval(), request.getSmallestDisplacement(),
				listener, looper != null ? looper : Looper.getMainLooper());
		listeners.put(callback, listener);
	}

	public void removeLocationUpdates(LocationCallback callback)
	{
		LocationListener listener = listeners.remove(callback);
		if (listener != null)
			locationManager.removeUpdates(listener);
	}
}
