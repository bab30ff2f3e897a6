/*
 * Turns the device's active network into a short text label read from ConnectivityManager,
 * catching every failure.
 */
package com.dalnolia.android.triviographyopenteam.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * A short description of the active network sent with each request as "xtra", e.g.
	 * "WIFI connected"; "NONE" without one, null when it cannot be read.
	 */
	public static String getNetworksInformation(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
			if (info == null)
				return "NONE";
			// A network without a type name becomes "UNKNOWN", so a connected network with no name
			// gives "UNKNOWN connected".
			String type = (info.getTypeName() != null) ? info.getTypeName() : "UNKNOWN";
			return type + (info.isConnected() ? " connected" : " disconnected");
		} catch (Exception e) {
			return null;
		}
	}

}
