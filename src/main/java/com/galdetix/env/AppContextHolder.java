/*
 * Holds one process-wide Context set by init; getContext throws NullPointerException until init
 * has run, and a later init replaces the stored value.
 */
package com.galdetix.env;

import android.content.Context;

import androidx.annotation.NonNull;

public final class AppContextHolder {
    private AppContextHolder() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    private static Context context;

    public static void init(@NonNull Context context) {
        AppContextHolder.context = context;
    }

    public static Context getContext() {
        if (context == null) {
            throw new NullPointerException("u should init first");
        }
        return context;
    }
}
