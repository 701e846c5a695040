/*
 * Static wrappers over android.util.Log under one changeable TAG, each gated by the shared enabled
 * flag, which is off by default.
 */
package com.galdetix.epermission.util;

import android.util.Log;

public class Logger {
    public static boolean enabled = false;
    public static String TAG = "EPermission";

    private Logger(){

    }

    public static int verbose(String msg) {
        // Returns -1 without logging when disabled or when msg is null; otherwise it returns Log's
        // own int result, the number of bytes written.
        return enabled && msg != null ? Log.v(TAG, msg) : -1;
    }

    public static int log(String msg) {
        return enabled && msg != null ? Log.d(TAG, msg) : -1;
    }

    public static int info(String msg) {
        return enabled && msg != null ? Log.i(TAG, msg) : -1;
    }

    public static int warning(String msg) {
        return enabled && msg != null ? Log.w(TAG, msg) : -1;
    }

    public static int error(String msg) {
        return enabled && msg != null ? Log.e(TAG, msg) : -1;
    }

}
