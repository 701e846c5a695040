/*
 * Loads a GDT unified native ad for one strategy entry and reports the first returned ad through
 * the base notify methods. fetch builds and starts the SDK request, and onADLoaded picks the ad.
 * In show mode the main image and icon are preloaded before notifySuccess passes the ad to an
 * interstitial adapter; otherwise the ad goes straight to the feed renderer. The ad is kept in
 * nativeAd so that release, onResume and onPause can reach it, and buildEcpmExtra turns its price
 * fields into the extra string sent with each result.
 */
package app.ad.feed.loader2

import app.ad.feed.callback.AdEventCallback
import app.ad.feed.render.AdProvider
import app.ad.feed.render.GdtFeedRenderer
import app.ad.interstitial.adapter.GdtInterstitialAdapter
import app.ads.util.ListCallback
import app.ads.util.PreloadStatus
import app.util.AdUtils
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy
import kotlin.contracts.ExperimentalContracts
import org.json.JSONObject

class GdtFeedLoader(
    adItem: AdStrategy.AdItem,
    adConfig: RjAdFeedConfig,
    listener: FeedLoader.LoaderListener?,
    reporter: AdEventCallback?,
    isShow: Boolean
) : BaseFeedLoader<NativeUnifiedADData>(adItem, adConfig, listener, reporter, isShow) {
    /**
     * This stays null until an ad arrives, so lifecycle calls before then do nothing.
     */
    private var nativeAd: NativeUnifiedADData? = null

    @ExperimentalContracts
    override fun fetch(extra: String?) {
        try {
            NativeUnifiedAD(
                adConfig.activity,
                adItem.adId,
                object : NativeADUnifiedListener {
                    override fun onADLoaded(ads: MutableList<NativeUnifiedADData>?) {
                        val ad = AdUtils.safeGet(ads?.filterNotNull(), 0)
                        // This runs before the null check, so the SDK counts as answered even for
                        // an empty list, and a later timeout reports 207 rather than 1009.
                        notifyLoaded(msg = buildEcpmExtra(ad))
                        if (ad == null) {
                            notifyFailed(202)
                            return
                        }
                        nativeAd = ad
                        if (isShow) {
                            val url = ad.imgUrl
                            if (url.isNullOrBlank()) {
                                notifyFailed(204)
                            } else {
                                // the main image must be preloaded before the ad is shown
                                AdUtils.preloadImages(
                                    adConfig.activity,
                                    listOf(url, ad.iconUrl),
                                    object : ListCallback {
                                        override fun onSuccess(status: List<PreloadStatus>) {
                                            val imgStatus =
                                                status.firstOrNull { it.url == url }
                                            // Only the main image decides the outcome, and a
                                            // failed icon does not block success. The full status
                                            // list is still passed to the renderer.
                                            if (imgStatus?.ready == true) {
                                                notifySuccess(
                                                    ad,
                                                    status,
                                                    buildEcpmExtra(ad)
                                                )
                                            } else {
                                                notifyFailed(205)
                                            }
                                        }

                                        override fun onFailed() {
                                            notifyFailed(205)
                                        }
                                    })
                            }
                        } else {
                            notifySuccess(ad, extra = buildEcpmExtra(ad))
                        }
                    }

                    override fun onNoAD(error: AdError?) {
                        // The SDK's error code, when there is one, is appended to the 201 message.
                        notifyFailed(201, error?.errorCode?.toString())
                    }

                }).run {
                setVideoPlayPolicy(1)
                setVideoADContainerRender(1)
                // Requests adCount ads, or 1 when the count is zero or negative. Only the first
                // non-null ad is used.
                loadData(adItem.adCount.let { if (it > 0) it else 1 })
            }
        } catch (throwable: Throwable) {
            // Any exception while building or starting the request is reported as 203.
            notifyFailed(203)
        }
    }

    override fun createRenderer(): AdProvider<NativeUnifiedADData> {
        // Show mode renders through GdtInterstitialAdapter and feed mode through GdtFeedRenderer.
        // Both receive the same item, config and reporter.
        return if (isShow) GdtInterstitialAdapter(2, adItem, adConfig, reporter) else
            GdtFeedRenderer(2, adItem, adConfig, reporter)
    }

    override fun getAdErrorCode(): Int = 207

    override fun release() {
        // Listener and reporter are cleared first. Any exception from the SDK's destroy is
        // swallowed, so release never throws from here.
        super.release()
        try {
            nativeAd?.destroy()
        } catch (throwable: Throwable) {
        }
    }

    override fun onResume() {
        try {
            nativeAd?.resume()
            // Video is resumed only for ads whose pattern type is 2. Every stored ad still gets
            // resume().
            if (nativeAd?.adPatternType == 2) {
                nativeAd?.resumeVideo()
            }
        } catch (throwable: Throwable) {
        }
    }

    override fun onPause() {
        try {
            if (nativeAd?.adPatternType == 2) {
                nativeAd?.pauseVideo()
            }
        } catch (throwable: Throwable) {
        }
    }

    companion object {
        fun buildEcpmExtra(data: NativeUnifiedADData?): String? {
            try {
                data?.run {
                    val json = JSONObject()
                    // Each field is added only when present. For example, a blank ecpmLevel with
                    // ecpm 150 gives {"ecpm":150}. With neither field, a null ad or any exception,
                    // the result is null.
                    if (!ecpmLevel.isNullOrBlank()) {
                        json.put("ecpmLevel", ecpmLevel)
                    }
                    if (ecpm > 0) {
                        json.put("ecpm", ecpm)
                    }
                    if (json.length() > 0) {
                        return json.toString()
                    }
                }
            } catch (throwable: Throwable) {
            }
            return null
        }
    }
}
