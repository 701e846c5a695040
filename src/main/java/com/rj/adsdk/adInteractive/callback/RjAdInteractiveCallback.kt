/*
 * Callback interface with four event hooks, kept from shrinking by @Keep.
 */
package com.rj.adsdk.adInteractive.callback

import androidx.annotation.Keep

@Keep
interface RjAdInteractiveCallback {
    fun onAdPresent()
    fun onAdClose()
    fun onAdClick()
    fun onAdFail(code: Int)
}
