package com.galdetix.epermission.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Queues the SDK's next steps on the main thread, after the step in progress has returned: the
 * steps go on to show DialogFragments and to call the app back, which both need the main thread.
 */
public class Scheduler {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Delivers a result. */
    public static void post(Runnable runnable) {
        // Always runs later, even when called on the main thread.
        MAIN.post(runnable);
    }

    /** Runs a check or request step out of the caller's call. */
    public static void runInBackground(Runnable runnable) {
        // Posts to the main looper just like post, so the step runs on the main thread.
        MAIN.post(runnable);
    }
}
