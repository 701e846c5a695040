package com.galdetix.env.utils;

import android.view.View;

public class StatusBarUtil {
    /**
     * Pads the view by the status bar height so a title under a translucent status bar stays visible.
     */
    public static void adjustForStatusBar(View view) {
        if (view == null) {
            return;
        }
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
        // Adds to the current top padding, so calling twice pads twice; a missing dimen adds 0.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }
}
