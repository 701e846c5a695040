package com.pelvivia.internal.reporter;

import android.content.Context;

import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbUtilities;

/**
 * The SDK's reports about itself (how ids were made, OAID results, its own crashes): written to
 * the SDK log.
 */
public class SelfReporter {
    private static final String TAG = "SelfReporter";

    /**
     * Reports go only to WlbLogger. Nothing here stores them or sends them.
     */
    public static void reportEvent(Context context, String event) {
        WlbLogger.t(TAG).d("self event: %s", event);
    }

    public static void statisticCrash(Context context, Throwable e) {
        WlbLogger.t(TAG).e("crash: %s", WlbUtilities.getStackTraceString(e));
    }
}
