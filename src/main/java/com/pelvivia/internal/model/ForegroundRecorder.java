package com.pelvivia.internal.model;

import android.content.Context;
import android.os.SystemClock;

/**
 * Total time the app has spent in the foreground, kept across launches.
 */
public class ForegroundRecorder {
    private static final String KEY_TOTAL_STAY = "total_stay_millis";
    /**
     * Zero means not in the foreground. The value is held only in memory, so a running stretch is
     * lost with the process.
     */
    private static long sResumedAt;

    public static void onResume() {
        sResumedAt = SystemClock.elapsedRealtime();
    }

    public static void onPause(Context context) {
        // A pause without a resume adds nothing. For example, resumed at 5000 and paused at 8000
        // adds 3000 ms. elapsedRealtime ignores wall-clock changes.
        if (sResumedAt > 0) {
            long stay = SystemClock.elapsedRealtime() - sResumedAt;
            sResumedAt = 0;
            SdkUsages.getGlobalPref(context).putLong(KEY_TOTAL_STAY, getStoredMillis(context) + stay);
        }
    }

    private static long getStoredMillis(Context context) {
        return SdkUsages.getGlobalPref(context).getLong(KEY_TOTAL_STAY, 0);
    }

    /**
     * The stored total plus the running stretch, if the app is in the foreground now.
     */
    public static long getTotalStayMillis(Context context) {
        long running = sResumedAt > 0 ? SystemClock.elapsedRealtime() - sResumedAt : 0;
        return getStoredMillis(context) + running;
    }
}
