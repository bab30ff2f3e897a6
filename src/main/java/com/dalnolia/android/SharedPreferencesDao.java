/*
 * Reads, writes and removes string entries in one SharedPreferences file opened in private mode.
 * Writes and removals go through commit, so they reach storage before the call returns and block
 * the calling thread meanwhile.
 */
package com.dalnolia.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one private SharedPreferences store, named at construction.
 */
public class SharedPreferencesDao {

	private final SharedPreferences preferences;

	public SharedPreferencesDao(Context context, String name) {
		this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the stored value, or null when the key is absent.
	 */
	public String get(String key) {
		return preferences.getString(key, null);
	}

	/**
	 * Stores or replaces the value; written at once (commit).
	 */
	public void add(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * Removing an absent key leaves the store unchanged. Like add, the removal is committed at
	 * once.
	 */
	public void delete(String key) {
		preferences.edit().remove(key).commit();
	}

}
