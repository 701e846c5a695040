package com.rj.adsdk.adfeed.callback

import androidx.annotation.Keep

/**
 * Ad feed callback
 */
@Keep
interface RjAdFeedCallback {
    /**
     * On ad load
     *
     */
    fun onAdLoad()

    /**
     * On ad fail
     *
     * @param code error code
     */
    fun onAdFail(code: Int)

    /**
     * On ad expose
     *
     */
    fun onAdExpose()

    /**
     * On ad click
     *
     */
    fun onAdClick()

    /**
     * On ad close
     *
     */
    fun onAdClose()
}
