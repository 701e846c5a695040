package com.galdetix.env.utils;

import android.app.Activity;

public class ActivityUtil {
    /**
     * True when the activity is missing, finishing or destroyed.
     */
    public static boolean isActivityUnusable(Activity activity) {
        // Use before showing a dialog or starting a transaction on the activity.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
