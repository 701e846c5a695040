/*
 * Sends log calls through one shared instance. t(tag) stores the combined tag "Wlb-<tag>" in a
 * thread-local and returns that instance, and the level method called next reads the tag, clears
 * it and writes to android.util.Log. Nothing is written unless the "WlbLogger" loggable property
 * or WlbConfigure reports debug mode.
 */
package com.pelvivia.util;

import android.util.Log;

import com.pelvivia.WlbConfigure;

/**
 * 打印日志
 *
 */
public class WlbLogger {

    private static final WlbLogger LOG_PRINTER = new WlbLogger("Wlb");

    /**
     * Read once when the class loads, so changing that tag's log level later has no effect until
     * the process restarts.
     */
    private static final boolean DEBUG_PROPERTY = isPropertyEnabled("WlbLogger");

    private final String globalTag;

    /**
     * Kept per thread so that t(...) followed by a level call on one thread is not mixed up with
     * the same pair running on another thread.
     */
    private final ThreadLocal<String> localTag = new ThreadLocal<String>();

    private WlbLogger(String tag) {
        globalTag = tag;
    }

    public static boolean isDebugEnable() {
        return DEBUG_PROPERTY || WlbConfigure.isDebugEnable();
    }

    private static boolean isPropertyEnabled(String tag) {
        return Log.isLoggable(tag, Log.VERBOSE);
    }

    private void log(int priority, Throwable t, String message, Object... args) {
        if (!isDebugEnable())
            return;

        // A null result from formatting is replaced by an empty message.
        message = WlbTextUtils.format(message, args);
        if (message == null) {
            message = "";
        }

        String tag = localTag.get();
        // Cleared after reading, so a second level call on the same returned instance logs with a
        // null tag.
        localTag.remove();

        switch (priority) {
            case Log.VERBOSE:
                Log.v(tag, message);
                break;
            case Log.DEBUG:
                Log.d(tag, message);
                break;
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.WARN:
                Log.w(tag, message);
                break;
            case Log.ERROR:
                // Only the ERROR level appends stack trace text, built from the Throwable that was
                // passed in.
                Log.e(tag, message + '\n' + WlbUtilities.getStackTraceString(t));
                break;
            default:
        }
    }

    public static WlbLogger t(String tag) {
        return LOG_PRINTER.tag(tag);
    }

    private WlbLogger tag(final String tag) {
        localTag.set(globalTag + "-" + tag);
        return this;
    }

    public void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public void e(Throwable t, String message, Object... args) {
        log(Log.ERROR, t, message, args);
    }

    public void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    public void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

}
