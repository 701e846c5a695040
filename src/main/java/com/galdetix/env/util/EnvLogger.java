package com.galdetix.env.util;

import android.content.Context;
import android.util.Log;

/**
 * The switcher's log; debug lines only while debug mode is on.
 */
public class EnvLogger {
    private static final String TAG = "EnvSwitcher";
    private static boolean debug;

    public static void init(Context context) {
    }

    public static void setDebug(boolean debugMode) {
        debug = debugMode;
    }

    public static void log(String msg) {
        logWithTag(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        // Debug lines are dropped until setDebug(true); valueOf turns a null message into "null".
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        // Errors always log, whatever debug is, under TAG, with tag prefixed to the message.
        Log.e(TAG, tag + msg);
    }
}
