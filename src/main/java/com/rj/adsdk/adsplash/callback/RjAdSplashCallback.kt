package com.rj.adsdk.adsplash.callback

import androidx.annotation.Keep

/**
 * Ad splash callback
 */
@Keep
interface RjAdSplashCallback {
    /**
     * Ad present
     *
     */
    fun onAdPresent()

    /**
     * Ad exposure
     *
     */
    fun onAdExposure()

    /**
     * Ad fail
     *
     * @param code
     */
    fun onAdFail(code: Int)

    /**
     * Ad close
     *
     */
    fun onAdClose()

    /**
     * Ad click
     *
     */
    fun onAdClick()

    /**
     * Ad tick
     *
     * @param s
     */
    fun onAdTick(s: Int)

}
