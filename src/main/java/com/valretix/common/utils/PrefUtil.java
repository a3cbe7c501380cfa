/*
 * Keeps one static SharedPreferences handle shared by all callers. Each getInstance call replaces
 * it, so every accessor reads and writes the file named in the last call.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences file. getInstance opens it; the static accessors then use it, and answer
 * "" or 0 while no file is open.
 */
public class PrefUtil {

    private static PrefUtil sInstance;
    private static SharedPreferences sPreferences;

    private PrefUtil() {
    }

    public static synchronized PrefUtil getInstance(Context context, String fileName) {
        if (sInstance == null) {
            sInstance = new PrefUtil();
        }
        // The application context is kept instead of the caller's, since the handle lives in a
        // static field.
        sPreferences = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sInstance;
    }

    public static String getString(String key) {
        return sPreferences == null ? "" : sPreferences.getString(key, "");
    }

    public static long getLong(String key) {
        return sPreferences == null ? 0 : sPreferences.getLong(key, 0);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value) {
        // Writes made before any getInstance call are dropped without error.
        if (sPreferences != null) {
            sPreferences.edit().putString(key, value).apply();
        }
    }

    public static void putLong(String key, long value) {
        if (sPreferences != null) {
            sPreferences.edit().putLong(key, value).apply();
        }
    }
}
