package com.jaltetor.commonlib.utils;

import android.util.Log;

/**
 * Logs under the tag given to CommonUtil.init; debug and info only in debug builds.
 */
public final class LogUtils {

    /**
     * Logs with an empty tag, so the line reads ": msg".
     */
    public static void d(String msg) {
        d("", msg);
    }

    public static void d(String tag, String msg) {
        if (CommonUtil.debug) {
            Log.d(CommonUtil.logTag, tag + ": " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (CommonUtil.debug) {
            Log.i(CommonUtil.logTag, tag + ": " + msg);
        }
    }

    /**
     * Errors log in every build, unlike d and i.
     */
    public static void e(String tag, String msg) {
        Log.e(CommonUtil.logTag, tag + ": " + msg);
    }
}
