/*
 * Reads the device's identity from the Build fields and the secure settings store.
 */
package com.dalnolia.android.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

	/**
	 * Manufacturer and model, e.g. "Google Pixel 3"; the model alone when it already starts with
	 * the manufacturer.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model == null)
			return manufacturer;
		// The comparison ignores case, so manufacturer "samsung" with model "Samsung SM-G9" gives
		// the model alone. A null manufacturer also gives the model alone.
		if (manufacturer == null || model.toLowerCase().startsWith(manufacturer.toLowerCase()))
			return model;
		return manufacturer + " " + model;
	}

	/**
	 * The device's Settings.Secure.ANDROID_ID; null when it has none.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

}
