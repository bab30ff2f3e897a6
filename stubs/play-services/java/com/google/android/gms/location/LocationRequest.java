// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.location;

/**
 * The wanted update rate. FusedLocationProviderClient hands the fastest interval and the smallest
 * displacement on to LocationManager; the interval and priority are kept for nothing.
 */
public class LocationRequest
{
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long fastestInterval;
	private float smallestDisplacement;

	public LocationRequest setInterval(long millis)
	{
		return this;
	}

	public LocationRequest setFastestInterval(long millis)
	{
		// A negative value is kept as given here; the real LocationRequest throws
		// IllegalArgumentException for a negative interval or displacement.
		fastestInterval = millis;
		return this;
	}

	public long getFastestInterval()
	{
		return fastestInterval;
	}

	public LocationRequest setSmallestDisplacement(float meters)
	{
		smallestDisplacement = meters;
		return this;
	}

	public float getSmallestDisplacement()
	{
		return smallestDisplacement;
	}

	public LocationRequest setPriority(int priority)
	{
		return this;
	}
}
