/*
 * Reads endpoints and feature switches from app resources on every call. Resource qualifiers
 * decide each value, and nothing is cached.
 */
package com.dalnolia.android.triviographyopenteam.common;

import android.content.Context;

import com.dalnolia.android.triviographyopenteam.R;

/**
 * Build settings, read from res/values/settings.xml. The assets endpoints end with a slash, as
 * image names are appended to them.
 */
public class BuildConfiguration {

	public static String getServiceEndpoint(Context context) {
		return context.getString(R.string.setting_service_endpoint);
	}

	/**
	 * Base URL for game images, which GamesAdapter hands to ImageLoadTask together with the image
	 * name.
	 */
	public static String getAssetsEndpoint(Context context) {
		return context.getString(R.string.setting_assets_endpoint);
	}

	/**
	 * Base URL for team pictures, to which a picture name is appended.
	 */
	public static String getTeamsAssetsEndpoint(Context context) {
		return context.getString(R.string.setting_team_assets_endpoint);
	}

	/**
	 * A resource boolean, so a build can switch it without code changes.
	 */
	public static boolean isDisplayingDebugInfoEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.setting_display_debug_info);
	}

	public static boolean isFakeLocationEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.setting_fake_location);
	}

}
