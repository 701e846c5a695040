package com.galdetix.env.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdetix.env.AppContextHolder;

/**
 * The switcher's own preferences file.
 */
public class EnvPreferences {
    private static final String NAME = "env_switcher";
    /**
     * volatile so the double-checked lock below publishes a fully built instance to other threads.
     */
    private static volatile EnvPreferences instance;
    private final SharedPreferences preferences;

    private EnvPreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static EnvPreferences getInstance() {
        if (instance == null) {
            synchronized (EnvPreferences.class) {
                if (instance == null) {
                    // AppContextHolder must hold a context before the first getInstance call.
                    instance = new EnvPreferences(AppContextHolder.getContext());
                }
            }
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk asynchronously, yet a read right after already sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
