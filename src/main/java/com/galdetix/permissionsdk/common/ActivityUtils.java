package com.galdetix.permissionsdk.common;

import android.app.Activity;

public class ActivityUtils {

    /**
     * True when there is no activity to show a dialog on: null, finishing or destroyed.
     */
    public static boolean isUnavailable(Activity activity) {
        // Check before showing a dialog on the activity.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
