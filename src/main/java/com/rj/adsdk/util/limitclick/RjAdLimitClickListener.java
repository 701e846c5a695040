/*
 * Receives the clicks that RjAdLimitClickHelper lets through after debouncing.
 */
package com.rj.adsdk.util.limitclick;

import android.view.View;

import androidx.annotation.Keep;

@Keep
public interface RjAdLimitClickListener {
    void onClick(View view);
}
