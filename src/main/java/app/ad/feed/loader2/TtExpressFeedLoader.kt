/*
 * Loads a TT express native ad for one strategy entry. fetch sizes an AdSlot for the dialog in
 * show mode or for the configured width otherwise, checks that the SDK is initialized, and
 * requests ads. The first returned ad is stored, given interaction and dislike listeners bound to
 * this loader, and rendered. createRenderer picks the interstitial adapter or the view feed
 * renderer by isShow, and release destroys the stored ad.
 */
package app.ad.feed.loader2

import app.ad.feed.callback.AdEventCallback
import android.content.res.Resources
import android.view.View
import app.ad.feed.render.AdProvider
import app.ad.feed.render.ViewFeedRenderer
import app.ad.format.dialog.InterstitialDialog
import app.ad.interstitial.adapter.CsjInterstitialAdapter
import app.util.AdUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy
import kotlin.contracts.ExperimentalContracts

class TtExpressFeedLoader(
    adItem: AdStrategy.AdItem,
    adConfig: RjAdFeedConfig,
    listener: FeedLoader.LoaderListener?,
    reporter: AdEventCallback?,
    isShow: Boolean
) : BaseFeedLoader<View>(adItem, adConfig, listener, reporter, isShow) {
    private var expressAd: TTNativeExpressAd? = null

    @ExperimentalContracts
    override fun fetch(extra: String?) {
        try {
            // Show mode converts the dialog width from pixels to dp and rounds to the nearest
            // whole number. For example, 900 px at density 3.0 gives 300.5, which truncates to
            // 300.
            val width = if (isShow) {
                (InterstitialDialog.dialogWidth / Resources.getSystem().displayMetrics.density + 0.5f).toInt()
                    .toFloat()
            } else {
                adConfig.width
            }
            val adSlot = AdSlot.Builder()
                .setCodeId(adItem.adId)
                .setSupportDeepLink(true)
                .setAdCount(adItem.adCount.let { if (it > 0) it else 1 })
                .setExpressViewAcceptedSize(width, 0f)
                .build()
            val adManager =
                if (!TTAdSdk.isInitSuccess()) null else TTAdSdk.getAdManager()
            if (adManager == null) {
                notifyFailed(107)
                return
            }
            adManager.createAdNative(adConfig.activity)
                .loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                    override fun onError(code: Int, msg: String?) {
                        // The SDK's own code travels as the message text of failure 101.
                        notifyFailed(101, "$code")
                    }

                    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                        // This runs before the list is checked, so a later timeout reports 106
                        // instead of 1009.
                        notifyLoaded()
                        val ad = AdUtils.safeGet(ads?.filterNotNull(), 0)
                        if (ad == null) {
                            notifyFailed(102)
                        } else {
                            expressAd = ad
                            ad.setExpressInteractionListener(ExpressAdListener(this@TtExpressFeedLoader))
                            ad.setDislikeCallback(
                                adConfig.activity,
                                DislikeListener(this@TtExpressFeedLoader)
                            )
                            // Both listeners are attached before render() so they are in place
                            // once rendering starts.
                            ad.render()
                        }
                    }

                })
        } catch (throwable: Throwable) {
            // Any exception while building the slot or starting the request fails with 103.
            notifyFailed(103)
        }
    }

    override fun createRenderer(): AdProvider<View> {
        return if (isShow) CsjInterstitialAdapter(1, adItem, adConfig, reporter) else
            ViewFeedRenderer(1, adItem, adConfig, reporter)
    }

    override fun getAdErrorCode(): Int = 106

    override fun release() {
        super.release()
        try {
            // Any exception from the SDK's destroy is swallowed after the base class has cleared
            // listener and reporter.
            expressAd?.destroy()
        } catch (throwable: Throwable) {
        }
    }
}
