/*
 * Requests a video ad, keeps the parsed video snippet and shows it through HyVideoActivity. load
 * checks its inputs, sends the request and calls onAdLoad or fetchAdFail from the callback, and
 * once timedOut is set, late callbacks are dropped. show must come after a successful load, since
 * it needs videoSnippet. Every outcome goes to the listener with ad type 3.
 */
package ad.video

import app.ad.event.AdEventListener
import app.http.Call2
import app.http.Callback2
import app.http.ServiceMethodCache
import app.net.api.ApiService
import app.ads.util.JsonUtils
import app.report.ErrorMessages
import ad.tracking.AdParamsBuilder
import app.util.AdUtils
import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.rj.adsdk.advideo.view.HyVideoActivity
import com.rj.adsdk.entity.AdHytech
import com.rj.adsdk.entity.AdStrategy
import com.rj.adsdk.http.bean.Response
import kotlin.contracts.ExperimentalContracts
import org.json.JSONObject

internal class VideoAd : AdLoader() {

    /**
     * Set only in load after the blank check, so reports made before that carry null.
     */
    private var adId: String? = null
    private var videoSnippet: AdHytech.VideoSnippet? = null
    private var durationLimit = 0

    /**
     * Only releases when not timed out. Text comes from the scene's entry in ErrorMessages, with
     * message appended only when both are non-blank; for example, 302 with code "500" reports that
     * scene's text followed by "500".
     */
    override fun fetchAdFail(scene: Int, message: String?) {
        if (timedOut.not())
            release()
        var text = ErrorMessages.messages[scene]
        if (!text.isNullOrBlank() && !message.isNullOrBlank())
            text += message
        listener?.reportFailureWithCode(3, adId, scene, text)
    }

    override fun load(
        context: Context?,
        strategy: AdStrategy.AdItem?,
        listener: AdEventListener?
    ) {
        // The superclass load runs first, so listener is set before any fetchAdFail below reports
        // through it.
        super.load(context, strategy, listener)
        if (context == null)
            return fetchAdFail(1003)
        if (strategy == null)
            return fetchAdFail(1007)
        val adId = strategy.adId
        if (adId.isNullOrBlank())
            return fetchAdFail(1008)
        this.adId = adId
        durationLimit = strategy.videoDurationLimit
        // The request completes asynchronously, so the success reported after enqueue only says
        // the request was sent, not that an ad was found.
        AdUtils.fetchHyTechAd(ApiService.instance.api, AdParamsBuilder.buildAdParams(adId))
            .enqueue(object : Callback2<Response<AdHytech>> {
                override fun onFailure(call: Call2<Response<AdHytech>>?, t: Throwable?) {
                    // Once timedOut is true, a late network result is dropped, so no second
                    // report reaches the listener.
                    if (timedOut)
                        return
                    fetchAdFail(301)
                }

                override fun onSuccess(call: Call2<Response<AdHytech>>?, response: Response<AdHytech>?) {
                    if (timedOut)
                        return
                    val result = response
                    // A response that is null, or that ServiceMethodCache does not count as
                    // successful, leaves info null.
                    val info = result?.takeIf { ServiceMethodCache.isSuccessful(it) }?.data
                    if (info == null) {
                        // When result is null, result?.code is null and toString gives the text
                        // "null".
                        fetchAdFail(302, result?.code.toString())
                        return
                    }
                    // videoSnippet becomes null when the material is missing, is not type 4, or
                    // fails to parse; onAdLoad still reports success, and show then fails with
                    // 303.
                    videoSnippet = info.ads?.native_material?.let {
                        // only material type 4 carries a video snippet
                        if (it.type != 4)
                            return@let null
                        JsonUtils.fromJsonClass(it.video_snippet, AdHytech.VideoSnippet::class.java)
                            ?.apply { ext = JsonUtils.fromJsonClass(it.ext, AdHytech.Ext::class.java) }
                    }
                    onAdLoad(info.code)
                }
            })
        this.listener?.reportSuccess(3, this.adId)
    }

    /**
     * The success report carries the encoded price, which is null when no snippet was parsed.
     */
    override fun onAdLoad(code: Int) {
        if (timedOut.not())
            release()
        listener?.reportSuccessWithCode(3, adId, code, encodePrice(videoSnippet))
    }

    @ExperimentalContracts
    override fun show(activity: Activity?) {
        // showTime is taken before the checks, so it is set even when play fails.
        showTime = SystemClock.elapsedRealtime()
        if (AdUtils.isActivityAlive(activity).not())
            return fetchAdFail(1004)
        val item = videoSnippet ?: return fetchAdFail(303)
        if (item.isValid().not())
            return fetchAdFail(304)
        if (item.isSupportFormat().not())
            return fetchAdFail(308)
        val packageName = item.ext?.apppackage
        // An installed app with no deep link fails with 305 instead of playing.
        if (AdUtils.isPackageInstalled(packageName) && item.dp_url.isNullOrBlank()) {
            fetchAdFail(305)
            return
        }
        // Playback goes to HyVideoActivity with the same showTime that was taken at the start of
        // show.
        HyVideoActivity.start(activity, adId, item, showTime, durationLimit)
    }

    companion object {

        /**
         * Returns null for a missing snippet or a price of zero or less; a positive price becomes
         * a JSON object with one "price" key, and any error while building it also yields null.
         */
        fun encodePrice(item: AdHytech.VideoSnippet?): String? {
            if (item == null || item.price <= 0)
                return null
            return runCatching { JSONObject().apply { put("price", item.price) }.toString() }.getOrNull()
        }
    }
}
