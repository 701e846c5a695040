/*
 * Fetches one native ad over the network, turns its material into a BaseSnippet, checks it,
 * preloads its URL and then reports success to BaseFeedLoader. Control runs from fetch into the
 * network callback, then into handleResponse, then into the preload callback. Each stage that
 * gives up calls notifyFailed with its own code and stops. The snippet is parsed twice: once in
 * onSuccess only to get a price for notifyLoaded, and again in handleResponse for the real checks.
 */
package app.ad.format.feed

import android.app.Activity
import app.ads.util.AdCallback
import app.ads.util.PreloadStatus
import app.ads.util.JsonUtils.fromJsonClass
import app.ad.feed.callback.AdEventCallback
import app.ad.feed.loader2.BaseFeedLoader
import app.ad.feed.loader2.FeedLoader
import app.ad.feed.render.AdProvider
import app.ad.interstitial.adapter.NormalInterstitialAdapter
import app.http.Call2
import app.http.Callback2
import app.http.ServiceMethodCache
import app.net.api.ApiService
import ad.tracking.AdParamsBuilder
import app.util.AdUtils
import app.util.AdUtils.isPackageInstalled
import app.util.AdUtils.nullToEmpty
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdHytech
import com.rj.adsdk.entity.AdStrategy
import com.rj.adsdk.http.bean.Response
import kotlin.contracts.ExperimentalContracts
import org.json.JSONObject

/**
 * Hytech 广告的 loader
 */
class HytechAdLoader(
    private val mAdItem: AdStrategy.AdItem,
    private val mAdConfig: RjAdFeedConfig,
    listener: FeedLoader.LoaderListener?,
    reporter: AdEventCallback?,
    isShow: Boolean
) : BaseFeedLoader<AdHytech.BaseSnippet>(mAdItem, mAdConfig, listener, reporter, isShow) {

    companion object {
        /**
         * 价格大于 0 时生成 {"price": ...}，否则为 null
         */
        @JvmStatic
        fun toPriceJson(snippet: AdHytech.BaseSnippet?): String? {
            // A price of 0 or below gives null, as does a null snippet; a price of 5 gives
            // {"price":5}. Any exception while building the JSON is swallowed and also gives null.
            return snippet?.takeIf { it.price > 0 }?.let {
                try {
                    JSONObject().apply { put("price", it.price) }.toString()
                } catch (e: Throwable) {
                    null
                }
            }
        }
    }

    override fun createRenderer(): AdProvider<AdHytech.BaseSnippet> {
        return NormalInterstitialAdapter(3, mAdItem, mAdConfig, reporter)
    }

    override fun getAdErrorCode(): Int {
        return 310
    }

    @ExperimentalContracts
    override fun fetch(unitId: String?) {
        // With no activity in the config, fetch returns before any request is made and calls no
        // notify method.
        val context = mAdConfig.activity ?: return

        AdUtils.fetchHyTechAd(
            ApiService.instance.api,
            AdParamsBuilder.buildAdParams(nullToEmpty(mAdItem.adId))
        ).enqueue(object : Callback2<Response<AdHytech>> {
            override fun onSuccess(call: Call2<Response<AdHytech>>?, response: Response<AdHytech>?) {
                // The ad data is used only when the response is non-null,
                // ServiceMethodCache.isSuccessful accepts it and its data is non-null.
                val adHytech = response?.takeIf { ServiceMethodCache.isSuccessful(it) }?.data
                if (adHytech == null) {
                    // The outer response code is passed as a string, or null when there was no
                    // response at all.
                    notifyFailed(302, response?.code?.toString())
                    return
                }

                // Material types 1, 3 and 5 read text_icon_snippet and types 2, 6 and 7 read
                // image_snippet; any other type gives no snippet, so no price.
                val snippet = adHytech.ads?.native_material?.let {
                    when(it.type) {
                        1, 3, 5 -> fromJsonClass(it.text_icon_snippet, AdHytech.BaseSnippet::class.java)
                        2, 6, 7 -> fromJsonClass(it.image_snippet, AdHytech.BaseSnippet::class.java)
                        else -> null
                    }
                }
                // notifyLoaded runs before the snippet is validated, so a loaded notification can
                // still be followed by notifyFailed from handleResponse.
                notifyLoaded(adHytech.code, toPriceJson(snippet))
                handleResponse(context, adHytech)
            }

            override fun onFailure(call: Call2<Response<AdHytech>>?, e: Throwable?) {
                // Every transport failure maps to 301, whatever the exception.
                notifyFailed(301)
            }
        })
    }

    @ExperimentalContracts
    private fun handleResponse(context: Activity, hytech: AdHytech) {
        val material = hytech.ads?.native_material
        if (material == null) {
            notifyFailed(307)
            return
        }
        // Uses the same type-to-field mapping as onSuccess, so both places must be changed
        // together.
        val snippet = when(material.type) {
            1, 3, 5 -> fromJsonClass(material.text_icon_snippet, AdHytech.BaseSnippet::class.java)
            2, 6, 7 -> fromJsonClass(material.image_snippet, AdHytech.BaseSnippet::class.java)
            else -> null
        }
        if (snippet == null) {
            notifyFailed(303)
            return
        }
        if (!snippet.isValid()) {
            notifyFailed(304)
            return
        }
        // ext can be null when the material has no parsable ext, and then a null package name is
        // passed to isPackageInstalled.
        val ext = fromJsonClass(material.ext, AdHytech.Ext::class.java)
        // 应用已安装却没有 deep link 时不展示
        if (isPackageInstalled(ext?.apppackage) && snippet.dp_url.isNullOrBlank()) {
            notifyFailed(305)
            return
        }
        // ext is attached only after every check has passed.
        snippet.ext = ext

        val url = snippet.url
        // Success needs preloadStatus.ready; a status that is not ready and a failed preload both
        // report 306.
        AdUtils.preloadUrl(context, url, object : AdCallback {
            override fun onSuccess(preloadStatus: PreloadStatus) {
                if (preloadStatus.ready) {
                    notifySuccess(snippet, listOf(preloadStatus))
                } else {
                    notifyFailed(306)
                }
            }

            override fun onFailed() {
                notifyFailed(306)
            }
        })
    }
}
