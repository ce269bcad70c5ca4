/*
 * Wraps one private SharedPreferences file chosen by name. Reads fall back to "" or false, and
 * writes use apply, so a new value is visible to reads at once while the disk write finishes
 * later.
 */
package com.cynovia.app.Application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences of the given name. A missing string reads as "" and a missing
 * boolean as false.
 */
public class PrefManager {
    private final SharedPreferences preferences;

    public PrefManager(Context context, String name, String access) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String ReadString(String key) {
        return preferences.getString(key, "");
    }

    public boolean ReadBool(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * apply returns before the disk write, but a ReadString right after already sees the new
     * value.
     */
    public void SaveStringData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void SaveBoolData(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
