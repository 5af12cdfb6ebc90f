/*
 * Wraps one private preferences file named "bustracker" with string and boolean getters and
 * setters. Every instance, wherever it is created, reads and writes the same file, so the
 * activity, the helpers and the tests share its keys.
 */
package com.project.verbosetech.bustracker.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's one preferences file.
 */
public class SharedPreferenceUtil {
    private SharedPreferences sharedPreferences;

    public SharedPreferenceUtil(Context context) {
        sharedPreferences = context.getSharedPreferences("bustracker", Context.MODE_PRIVATE);
    }

    public String getStringPreference(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void setStringPreference(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanPreference(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void setBooleanPreference(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
