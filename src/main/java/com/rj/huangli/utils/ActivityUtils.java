package com.rj.huangli.utils;

import android.app.Activity;

/**
 * Whether a screen can still be touched: it exists and is neither finishing nor destroyed.
 */
public class ActivityUtils {

    public static boolean isActivityAlive(Activity activity) {
        // Finishing screens count as gone too, so work is not started on one that is closing.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityValid(Activity activity) {
        // The same check under another name.
        return isActivityAlive(activity);
    }
}
