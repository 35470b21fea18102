/*
 * Stores values in one private preferences file. put picks the typed setter from the value's
 * runtime type, and get picks the getter from the default's type, so a value must be read back
 * with a default of the same type.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences, typed by the default value given.
 */
public class SharedPreferencesUtil {
    private static final String FILE = "pritatix_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            // A null value removes the key instead of storing anything.
            editor.remove(key);
        } else {
            // Types other than Boolean, Integer and Long, such as Float, are stored as their
            // toString text. 1.5f is stored as "1.5" and must be read back with a String default.
            editor.putString(key, value.toString());
        }
        // apply writes to disk in the background, but a get right afterwards already sees the new
        // value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A String or null default reads a string. With null, a missing key gives null.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
