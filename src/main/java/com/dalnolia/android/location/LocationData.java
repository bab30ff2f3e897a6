/*
 * Holds a latitude and longitude in degrees as mutable public fields, so the pair can go through
 * Java serialization.
 */
package com.dalnolia.android.location;

import java.io.Serializable;

/**
 * A position in degrees that can be serialized, unlike android.location.Location.
 */
public class LocationData implements Serializable {
	/**
	 * Fixed so that already serialized objects stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 3172490186653341870L;

	public double latitude;
	public double longitude;

	public LocationData(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

}
