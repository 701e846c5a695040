/*
 * Declares the show and dismiss operations of an interstitial ad, together with an error code of
 * 1010 for a show that times out.
 */
package com.rj.adsdk.adinterstitial.callback

import androidx.annotation.Keep

/**
 * Rj ad interstitial
 */
@Keep
interface RjAdInterstitial {

    /**
     * 展示接口
     *
     */
    fun showAdInterstitial()

    /**
     * Dismiss接口
     *
     */
    fun dismissAdInterstitial()

    companion object {
        /**
         * 展示超时
         */
        @Keep
        const val ERR_CODE_TIMEOUT_FOR_EXPOSE = 1010
    }
}
