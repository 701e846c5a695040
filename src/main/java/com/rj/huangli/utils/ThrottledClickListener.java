/*
 * Forwards a click to the wrapped listener only when more than 600 ms have passed since the last
 * forwarded click, tracked separately for each listener instance.
 */
package com.rj.huangli.utils;

import android.view.View;

// 防抖：短时间内多次点击只生效一次
public class ThrottledClickListener implements View.OnClickListener
{
    public static final int CLICK_INTERVAL = 600;  // 点击间隔时间(单位:毫秒)
    private OnLimitClickListener listener;
    private long lastClickTime = 0;     // 上次点击的时间

    public ThrottledClickListener(OnLimitClickListener onLimitClickListener)
    {
        this.listener = onLimitClickListener;
    }

    @Override
    public void onClick(View v)
    {
        long timeNow = System.currentTimeMillis();
        long temp = timeNow - lastClickTime;
        // 时间回拨或超过间隔时才响应
        if (temp < 0 || temp > CLICK_INTERVAL) {
            // A backwards clock jump counts as a fresh click, and a click exactly 600 ms later is
            // still dropped.
            lastClickTime = timeNow;
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }
}
