/*
 * Requests an Xy ad through XyRequester and takes only the first entry of the response. It checks
 * that the entry has an image and a link, preloads its image and icon, and reports each outcome
 * through the BaseFeedLoader notify methods. Failures use fixed codes: 503 for no entry, 505 for
 * no image, 510 for no link and 506 for a preload failure. Rendering is handed to an
 * XyInterstitialView created by createRenderer.
 */
package app.ad.format.feed

import app.ad.feed.callback.AdEventCallback
import app.ad.feed.loader2.BaseFeedLoader
import app.ad.feed.loader2.FeedLoader
import app.ad.feed.render.AdProvider
import app.ad.interstitial.adapter.XyInterstitialView
import app.ads.util.ListCallback
import app.ads.util.PreloadStatus
import ad.tracking.XyRequester
import app.util.AdUtils
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy
import com.rj.adsdk.entity.AdXy
import kotlin.contracts.ExperimentalContracts
import org.json.JSONObject

class FeedAd(mAdItem: AdStrategy.AdItem, mAdConfig: RjAdFeedConfig,
                    listener: FeedLoader.LoaderListener?,
                    callback: AdEventCallback?, show: Boolean)
    : BaseFeedLoader<AdXy.AdItem>(mAdItem, mAdConfig, listener, callback, show)
{
    @ExperimentalContracts
    override fun fetch(url: String?)
    {
        XyRequester.requestXy(url, adItem.adId, 0, 0, object : XyRequester.XyCallback
        {
            override fun onError(code: Int, extraMsg: String?)
            {
                notifyFailed(code, extraMsg)
            }
            override fun onSuccess(data: AdXy)
            {
                // notifyLoaded is sent for every successful response, using the response's xyCode
                // and the first entry's price JSON. This happens before the null check, so an
                // empty ad list still produces a loaded event and then the 503 failure.
                val adData = data.ads?.getOrNull(0)
                val extra = toPriceJson(adData)
                notifyLoaded(data.xyCode, extra)
                if (null == adData)
                {
                    notifyFailed(503, null)
                    return
                }
                // The image is the first entry whose url is not blank; a list of only blank urls
                // leaves imageUrl null.
                val imageUrl = adData.images?.filter { !it?.url.isNullOrBlank() }?.getOrNull(0)?.url
                val iconUrl = adData.icon?.url
                if (imageUrl.isNullOrBlank() || (adData.deeplink_url.isNullOrBlank() && adData.target_url.isNullOrBlank()))
                {
                    // A missing image takes priority: no image gives 505 even when both links are
                    // also blank, and 510 means the image is present but deeplink_url and
                    // target_url are both blank.
                    notifyFailed(if (imageUrl.isNullOrBlank()) 505 else 510, null)
                    return
                }
                // iconUrl may be null and is still passed in the list; only the main image's
                // result decides success.
                AdUtils.preloadImages(adConfig.activity, listOf(imageUrl, iconUrl), object : ListCallback
                {
                    override fun onSuccess(preloadStatus: List<PreloadStatus>)
                    {
                        val status = preloadStatus.find {
                            imageUrl == it.url
                        }
                        // An unready icon does not block success, but a main image that is missing
                        // from the status list or not ready gives 506.
                        if (null != status && status.ready)
                        {
                            notifySuccess(adData, preloadStatus, toPriceJson(adData))
                        }
                        else
                        {
                            notifyFailed(506, null)
                        }
                    }

                    override fun onFailed()
                    {
                        notifyFailed(506, null)
                    }
                })
            }
        })
    }

    override fun createRenderer(): AdProvider<AdXy.AdItem>
    {
        // Renders the ad through an XyInterstitialView created with type 5 and this loader's
        // reporter.
        return XyInterstitialView(5, adItem, adConfig, reporter)
    }

    override fun getAdErrorCode(): Int
    {
        return 508
    }
    companion object
    {
        @JvmStatic
        fun toPriceJson(adData: AdXy.AdItem?): String?
        {
            // Only a positive price produces JSON; for example, price 12 gives {"price":12}, while
            // zero, a negative price or a null item gives null.
            if (null != adData && adData.price > 0) {
                return try {
                    val json = JSONObject()
                    json.put("price", adData.price)
                    json.toString()
                } catch (ig: Throwable) {
                    null
                }
            }
            return null
        }
    }
}
