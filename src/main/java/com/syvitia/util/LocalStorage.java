/*
 * Wraps one app-private SharedPreferences file, opened by name when the object is built, with
 * typed reads and writes for strings, booleans, longs and ints. Each read falls back to an empty
 * or zero value when the key is absent, so a missing key reads the same as a stored "", false or
 * 0.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/** Values kept on the device in one named SharedPreferences file. */
public class LocalStorage {
    private final SharedPreferences preferences;

    public LocalStorage(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** "" when the key is absent. */
    public String readString(String key) {
        return preferences.getString(key, "");
    }

    public boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public long readLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public int readInt(String key) {
        return preferences.getInt(key, 0);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    /**
     * Each write opens its own editor and calls apply, which updates the in-memory values at once
     * and writes to disk in the background, so a read right after it already sees the new value.
     */
    public void writeString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void writeLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void writeInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
