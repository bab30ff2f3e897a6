package com.dalnolia.android.triviographyopenteam.common;

import android.content.Context;

import com.dalnolia.android.SharedPreferencesDao;
import com.dalnolia.android.serialization.SerializationUtils;

import java.io.IOException;

/**
 * This class manages persistence at the application level.
 */
public class PersistenceManager {

    public static final String PREFERENCE_KEY_SUFFIX = "preferences";
    public static final String PREFERENCE_GENERAL_SETTINGS = "PREFERENCE_GENERAL_SETTINGS";

    /**
     * Get full settings object for the given context.
     */
    public static Settings getSettings(Context context) throws IOException, ClassNotFoundException {
        // The store name is the package name plus ".preferences", so package "a.b" uses
        // "a.b.preferences". setSettings builds the same name, and the two must stay in step or
        // reads miss writes.
        String preferenceKey = context.getPackageName()
                + "." + PREFERENCE_KEY_SUFFIX;
        SharedPreferencesDao spd = new SharedPreferencesDao(context, preferenceKey);
        
        // Try to load a string with the settings.
        String settingsStr = spd.get(PREFERENCE_GENERAL_SETTINGS);
        // A null or empty stored string means nothing was saved, so a default Settings is returned
        // instead.
        if (settingsStr != null && !"".equals(settingsStr)) {
            // The cast fails if the stored object is not a Settings.
            return (Settings) SerializationUtils.fromString(settingsStr);
        }
        
        return new Settings();
    }
    
    /**
     * Sets the full settings object for the given context.
     */
    public static void setSettings(Context context, Settings settings) throws IOException {
        String preferenceKey = context.getPackageName()
                + "." + PREFERENCE_KEY_SUFFIX;
        SharedPreferencesDao spd = new SharedPreferencesDao(context, preferenceKey);
        
        if (settings != null) {
            // Serialize string with settings.
            String settingsStr = SerializationUtils.toString(settings);
            
            spd.add(PREFERENCE_GENERAL_SETTINGS, settingsStr);
        } else {
            // A null settings removes the entry, so the next getSettings returns defaults.
            spd.delete(PREFERENCE_GENERAL_SETTINGS);
        }
    }
    
}
