/*
 * Forwards to android.util.Log at the matching level only while AppInfo.isDebug() is true. Nothing
 * is logged before AppInfo.init runs, or when it was given debug false. Each level has a plain
 * form and a form that also passes a Throwable so its stack trace is logged.
 */
package com.app.util;

import android.util.Log;

public class LogUtils2 {

    public static void verbose(String tag, String msg) {
        // The flag is read on every call rather than cached, so each message follows the value
        // AppInfo holds at that moment.
        if (AppInfo.isDebug()) {
            Log.v(tag, msg);
        }
    }

    public static void verbose(String tag, String msg, Throwable t) {
        if (AppInfo.isDebug()) {
            Log.v(tag, msg, t);
        }
    }

    public static void debug(String tag, String msg) {
        if (AppInfo.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (AppInfo.isDebug()) {
            Log.d(tag, msg, t);
        }
    }

    public static void info(String tag, String msg) {
        if (AppInfo.isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable t) {
        if (AppInfo.isDebug()) {
            Log.i(tag, msg, t);
        }
    }

    public static void warn(String tag, String msg) {
        if (AppInfo.isDebug()) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable t) {
        if (AppInfo.isDebug()) {
            Log.w(tag, msg, t);
        }
    }

    public static void error(String tag, String msg) {
        if (AppInfo.isDebug()) {
            Log.e(tag, msg);
        }
    }

    /**
     * Error-level messages use the same gate, so a non-debug setup drops errors as well.
     */
    public static void error(String tag, String msg, Throwable t) {
        if (AppInfo.isDebug()) {
            Log.e(tag, msg, t);
        }
    }

    public static void wtf(String tag, String msg) {
        if (AppInfo.isDebug()) {
            Log.wtf(tag, msg);
        }
    }

    public static void wtf(String tag, String msg, Throwable t) {
        if (AppInfo.isDebug()) {
            Log.wtf(tag, msg, t);
        }
    }

}
