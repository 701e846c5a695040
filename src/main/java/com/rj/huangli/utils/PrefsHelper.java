/*
 * Stores and reads simple values in the app's default SharedPreferences through static methods
 * that take a Context. Each static method ignores a null context, returning the supplied default
 * or false. Otherwise it forwards to a single lazily created instance. Most of that instance's
 * private methods reject empty keys, and writes go through apply, so they reach disk
 * asynchronously. The singleton keeps the preferences of the first context it was built with;
 * later contexts serve only for the null check.
 */
package com.rj.huangli.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PrefsHelper
{
    private SharedPreferences prefs;
    private static final String SEPARATOR = "#,#";
    private static PrefsHelper instance;

    /**
     * Double-checked locking: the outer check avoids taking the lock once the instance exists, and
     * the inner check stops two threads from both creating one.
     */
    private static PrefsHelper getInstance(Context context)
    {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper(context);
                }
            }
        }
        return instance;
    }

    private PrefsHelper(Context context)
    {
        // Default preferences belong to the package, so any context of the app reaches the same
        // store.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void remove(String key)
    {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        prefs.edit().remove(key).apply();
    }

    private void removeAll(String keys[])
    {
        if (keys != null && keys.length > 0) {
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    // Each key gets its own editor and apply, so keys are removed one at a time
                    // rather than in one batch; null or empty entries are skipped.
                    prefs.edit().remove(key).apply();
                }
            }
        }
    }

    private void putBoolean(String key, boolean value)
    {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        prefs.edit().putBoolean(key, value).apply();
    }

    private boolean getBoolean(String key, boolean defaultValue)
    {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return prefs.getBoolean(key, defaultValue);
    }

    private void putInt(String key, int value)
    {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        prefs.edit().putInt(key, value).apply();
    }

    private int getInt(String key, int defaultValue)
    {
        return prefs.getInt(key, defaultValue);
    }

    private void putLong(String key, long value)
    {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        prefs.edit().putLong(key, value).apply();
    }

    private long getLong(String key, long defaultValue)
    {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return prefs.getLong(key, defaultValue);
    }

    private void putString(String key, String value)
    {
        // An empty or null value is not written, so it cannot clear a key; the previous value
        // stays, and remove must be used instead.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        prefs.edit().putString(key, value).apply();
    }

    private String getString(String key, String defaultValue)
    {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        // As with every getter here, a key stored under another type makes SharedPreferences throw
        // ClassCastException, and it is not caught.
        return prefs.getString(key, defaultValue);
    }

    private boolean contains(String key)
    {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return prefs.contains(key);
    }

    public static void putInt(Context context, String key, int value)
    {
        if (context != null) {
            getInstance(context).putInt(key, value);
        }
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        if (context != null) {
            getInstance(context).putBoolean(key, value);
        }
    }

    public static void putLong(Context context, String key, long value)
    {
        if (context != null) {
            getInstance(context).putLong(key, value);
        }
    }

    public static void putString(Context context, String key, String value)
    {
        if (context != null) {
            getInstance(context).putString(key, value);
        }
    }

    public static String getString(Context context, String key, String defaultValue)
    {
        if (context != null) {
            return getInstance(context).getString(key, defaultValue);
        }
        // With no context, the default is returned without touching storage.
        return defaultValue;
    }

    public static int getInt(Context context, String key, int defaultValue)
    {
        if (context != null) {
            return getInstance(context).getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue)
    {
        if (context != null) {
            return getInstance(context).getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static long getLong(Context context, String key, long defaultValue)
    {
        if (context != null) {
            return getInstance(context).getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static void remove(Context context, String key)
    {
        if (context != null) {
            getInstance(context).remove(key);
        }
    }

    public static void removeAll(Context context, String keys[])
    {
        if (context != null) {
            getInstance(context).removeAll(keys);
        }
    }

    public static boolean contains(Context context, String key)
    {
        if (context != null) {
            return getInstance(context).contains(key);
        }
        return false;
    }

}
