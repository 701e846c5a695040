/*
 * Callback interface for unlock and lock-show events, kept by @Keep.
 */
package com.rj.adsdk.jallaLor.callback

import androidx.annotation.Keep

@Keep
interface RjJallaLorCallback {
    fun onUnlock()
    fun onLockShow()
}
