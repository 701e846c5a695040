/*
 * Embeds a titled ad that the ad SDK renders into this FrameLayout with its close button hidden.
 * showAd runs one request at a time and remembers the position, while a failure or the hidden
 * setting resets and hides the view. setAdVisibility lets callers toggle the view and, while no ad
 * is presented, retries the request with the remembered position.
 */
package com.rj.huangli.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.rj.adsdk.adInteractive.callback.RjAdInteractiveCallback
import com.rj.adsdk.adInteractive.config.RjAdInteractiveConfig
import com.rj.adsdk.open.RjAdSdk
import com.rj.huangli.prefs.CommonConfigPrefs

/**
 * <pre>
 *     @desc   : 带标题的广告view
 * </pre>
 */
class AdTitleView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var loading = false
    private var presented = false
    /**
     * Stays 0 until showAd passes the hidden check, and setAdVisibility retries only for positive
     * values.
     */
    private var adPosition = 0

    fun showAd(position: Int) {
        if (loading || presented) {
            return
        }
        loading = true
        if (CommonConfigPrefs.isPayUserHidden()) {
            // 被隐藏了,就不进行广告显示
            reset()
            return
        }
        isVisible = true
        adPosition = position
        RjAdSdk.showAdInteractive(
                RjAdInteractiveConfig.Builder()
                        .setAdPos(position)
                        .setContainer(this)
                        .hideClose()
                        .setCallback(object : RjAdInteractiveCallback {
                            override fun onAdFail(code: Int) {
                                reset()
                            }

                            override fun onAdPresent() {
                                loading = false
                                presented = true
                                isVisible = true
                            }

                            // Closing leaves presented true, so later showAd and setAdVisibility
                            // calls make no new request.
                            override fun onAdClose() {
                            }

                            override fun onAdClick() {
                            }
                        }).build()
        )
    }


    private fun reset() {
        loading = false
        presented = false
        isVisible = false
    }

    /**
     * 设置显隐的方法
     */
    fun setAdVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (!presented) {
            // Example: after a failure, reset has cleared presented, so
            // setAdVisibility(View.VISIBLE) with adPosition 5 calls showAd(5) again.
            if (visibility == View.VISIBLE && adPosition > 0) {
                showAd(adPosition)
            }
        }
    }
}
