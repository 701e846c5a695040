/*
 * Wraps a click listener so that taps landing within 800 ms of the last accepted tap are dropped.
 * For example, a tap accepted at 1000 ms causes one at 1700 ms to be ignored, while one at 1801 ms
 * passes, because the gap must exceed 800 and ignored taps do not move lastClickTime.
 */
package com.galdetix.permissionsdk.listener;

import android.view.View;

/** 防止快速重复点击 */
public class ThrottledClickListener implements View.OnClickListener {

    public static final int    CLICK_INTERVAL_MS = 800;
    private             long lastClickTime     = 0;

    private OnLimitClickListener clickListener = null;

    public ThrottledClickListener(OnLimitClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = now;
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }
}
