/*
 * Shows one feed ad inside a full-width, white FrameLayout that passes itself to
 * RjAdSdk.showAdFeed as the ad container. showAd starts a request only when no earlier one is
 * still marked as showing. The view and the optional list holder stay hidden until the SDK reports
 * a load, then become visible. A failure clears the showing flag so a later showAd can retry. A
 * close keeps the flag set and records adClosed, so later calls only repeat the close callback
 * until resetShowing allows a new request.
 */
package com.rj.huangli.ad

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.rj.adsdk.adfeed.callback.RjAdFeedCallback
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.open.RjAdSdk
import com.rj.huangli.notification.NotificationHelper
import com.rj.huangli.widget.multitype.BaseViewHolder

class AdFeedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set when a request starts. It is cleared on failure or by resetShowing, never on load or
     * close.
     */
    private var feedShowing = false
    /**
     * Never cleared here, so once a close is reported, each showAd call blocked by feedShowing
     * reports the close again.
     */
    private var adClosed = false

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setBackgroundColor(Color.WHITE)
    }

    fun resetShowing() {
        feedShowing = false
    }

    fun showAd(adParams: AdFeedParams?, holder: BaseViewHolder?, callback: AdFeedCallback?) {
        if (adParams == null) {
            callback?.onAdFeedFail()
            return
        }
        if (feedShowing) {
            if (adClosed) callback?.onAdFeedClose()
            return
        }
        feedShowing = true
        // The slot and its list item take no space while the SDK loads; onAdLoad reveals both.
        holder?.setItemVisible(false)
        visibility = GONE
        // An exception thrown by the SDK call is caught with no callback fired, and feedShowing
        // stays true until resetShowing.
        try {
            RjAdSdk.showAdFeed(
                RjAdFeedConfig.Builder()
                    .setAdPos(adParams.adPos)
                    .setCsjAdId(adParams.adCsjId)
                    .setGdtAdId(adParams.adGdtId)
                    .setActivity(context as? Activity)
                    .setWidth(adParams.width)
                    .setContainer(this)
                    .setCallback(object : RjAdFeedCallback {
                        override fun onAdLoad() {
                            visibility = VISIBLE
                            holder?.setItemVisible(true)
                            callback?.onAdFeedSuccess()
                        }

                        override fun onAdFail(code: Int) {
                            // Clearing the flag lets the next showAd retry; hideFeed also removes
                            // any ad views already added to the container.
                            feedShowing = false
                            hideFeed(holder)
                            callback?.onAdFeedFail()
                        }

                        override fun onAdExpose() {
                        }

                        override fun onAdClick() {
                        }

                        override fun onAdClose() {
                            adClosed = true
                            hideFeed(holder)
                            callback?.onAdFeedClose()
                            NotificationHelper.onAdClosed()
                        }
                    })
                    .build()
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Used by both the fail and close paths. Removing the children matters because this view was
     * handed to the SDK as the container for its ad views.
     */
    private fun hideFeed(holder: BaseViewHolder?) {
        visibility = GONE
        // 隐藏广告位并清空已加载的广告视图
        holder?.setItemVisible(false)
        removeAllViews()
    }

    // 需要广告参数，支持多平台广告ID与可选宽度
    class AdFeedParams @JvmOverloads constructor(
        var adPos: Int,
        var adCsjId: String?,
        var adGdtId: String?,
        var width: Float = 0f
    )

    // 信息流广告事件回调
    interface AdFeedCallback {
        fun onAdFeedSuccess()
        fun onAdFeedFail()
        fun onAdFeedClose()
    }
}
