/*
 * Debounces clicks by forwarding one to the listener only when more than 600 ms have passed since
 * the last forwarded click.
 */
package com.rj.adsdk.util.limitclick;

import android.view.View;

import androidx.annotation.Keep;

@Keep
public class RjAdLimitClickHelper implements View.OnClickListener {
    public RjAdLimitClickListener mClickListener;
    public long mLastClickTime = 0;
    public static final long LIMIT_TIME = 600;

    public RjAdLimitClickHelper(RjAdLimitClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // A negative gap, from a clock set back, also passes. Example: with the last click at
        // 1000, a click at 1600 is dropped and one at 1601 is forwarded. Dropped clicks do not
        // move mLastClickTime.
        if (currentTime - mLastClickTime < 0 ||
                currentTime - mLastClickTime > LIMIT_TIME) {
            mLastClickTime = currentTime;

            if (mClickListener != null) {
                mClickListener.onClick(v);
            }
        }
    }
}
