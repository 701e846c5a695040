package com.rj.huangli.utils;

import android.view.View;

/**
 * A click that ThrottledClickListener lets through (at most one per interval).
 */
public interface OnLimitClickListener {
    /**
     * Called only for clicks ThrottledClickListener passes on; repeats within its interval do not
     * reach here.
     */
    void onClick(View v);
}
