/*
 * Requests an ad from the Xy endpoint and fills click and price placeholders into its report URLs.
 * requestXy checks that an app id is set and sends the parameters from buildXyParams.
 * XyResponseListener then calls onSuccess with the AdXy, or onError with a numeric code.
 * buildReportJson packs URLs for later sending, putting -999.0 in every coordinate; reportXyUrls
 * sends URLs immediately with the given or default coordinates. buildXyParams fills the shared
 * AdCodeUtil.manufacturer on first use.
 */
package ad.tracking

import ad.base.util.AdCodeUtil
import app.util.AdUtils
import com.rj.app.AppContext
import app.http.Call2
import app.http.Callback2
import app.http.CallbackAdapter
import app.http.ServiceMethodCache
import app.net.api.AdApi
import app.net.api.ApiService
import app.ads.util.JsonUtils
import android.os.Build
import android.text.TextUtils
import com.rj.adsdk.entity.AdXy
import com.rj.adsdk.http.bean.Response
import org.json.JSONObject

object XyRequester {
    interface XyCallback {
        fun onSuccess(response: AdXy)
        fun onError(code: Int, msg: String?)
    }

    fun requestXy(str: String?, str2: String?, i: Int, i2: Int, callback: XyCallback?) {
        // A null or blank app id reports 509 without any network call; with a null callback,
        // nothing happens at all.
        if (AppContext.appId.isNullOrBlank()) {
            if (callback != null) {
                AdCodeUtil.reportError(callback, 509)
            }
        } else {
            ApiService.instance.api
                .getAdXy(buildXyParams(str, str2, i, i2), AdApi.ApiConfig.baseUrl + "?c=Xy&m=Xy")
                .enqueue(XyResponseListener(str, str2, i, i2, callback))
        }
    }

    private fun buildXyParams(str: String?, str2: String?, i: Int, i2: Int): HashMap<String, String> {
        // str becomes requestId, str2 becomes adId, and i and i2 become width and height; null
        // strings are turned into empty ones by nullToEmpty.
        return hashMapOf(
            "appId" to AppContext.appId,
            "requestId" to AdUtils.nullToEmpty(str),
            "adId" to AdUtils.nullToEmpty(str2),
            "width" to i.toString(),
            "height" to i2.toString(),
            "deeplinkMode" to "1",
            "userAgent" to try {
                // As in AdParamsBuilder, a throwing property read falls back to an empty user
                // agent.
                System.getProperty("http.agent")
            } catch (th: Throwable) {
                ""
            },
            "manufacturer" to run {
                // the manufacturer is cached after the first lookup
                if (TextUtils.isEmpty(AdCodeUtil.manufacturer)) {
                    AdCodeUtil.manufacturer = Build.MANUFACTURER
                }
                AdCodeUtil.manufacturer
            },
            "orientation" to "portrait",
            "screenWidth" to AdUtils.getScreenWidth().toString(),
            "screenHeight" to AdUtils.getScreenHeight().toString(),
            "needHttps" to "-1"
        )
    }

    /**
     * Coordinates become the float text "-999.0", unlike reportXyUrls, whose toInt gives "-999". A
     * price of 1.5f yields "1.5". reportUrls is stored as a JSON string holding the list, not as a
     * nested array. Any throwable makes the method return null.
     */
    fun buildReportJson(packageName: String?, urls: List<String?>?, price: Float): String? {
        return try {
            JSONObject().apply {
                put("packageName", packageName)
                val arrayList = ArrayList<String?>()
                // A null list and null entries are skipped, so only non-null URLs reach the JSON.
                urls?.forEach { url ->
                    if (url != null) {
                        arrayList.add(
                            url.replace("{XY_CLICK_DOWN_X}", (-999.0f).toString())
                                .replace("{XY_CLICK_DOWN_Y}", (-999.0f).toString())
                                .replace("{XY_CLICK_UP_X}", (-999.0f).toString())
                                .replace("{XY_CLICK_UP_Y}", (-999.0f).toString())
                                .replace("{XY_PRICE}", price.toString())
                        )
                    }
                }
                put("reportUrls", JsonUtils.toJson(arrayList))
            }.toString()
        } catch (th: Throwable) {
            null
        }
    }

    /**
     * The coordinates default to -999.0f, so a call giving only urls and price fills "-999" into
     * every coordinate placeholder; the price keeps its decimal form.
     */
    fun reportXyUrls(urls: List<String?>?, price: Float, f3: Float = -999.0f, f4: Float = -999.0f, f5: Float = -999.0f, f6: Float = -999.0f) {
        if (!urls.isNullOrEmpty()) {
            urls.forEach { url ->
                ApiService.instance.api
                    .fetchConfig(
                        url?.replace("{XY_CLICK_DOWN_X}", f3.toInt().toString())
                            ?.replace("{XY_CLICK_DOWN_Y}", f4.toInt().toString())
                            ?.replace("{XY_CLICK_UP_X}", f5.toInt().toString())
                            ?.replace("{XY_CLICK_UP_Y}", f6.toInt().toString())
                            ?.replace("{XY_PRICE}", price.toString())
                    ).enqueue(XyReportCallback())
            }
        }
    }

    internal class XyReportCallback : CallbackAdapter<Any>()

    internal class XyResponseListener(requestId: String?, adId: String?, screenWidth: Int, screenHeight: Int, private val callback: XyCallback?) :
        Callback2<Response<AdXy>> {

        override fun onSuccess(call2: Call2<Response<AdXy>>?, response: Response<AdXy>?) {
            // A missing response, an unsuccessful one, or one without data all end in onError with
            // 502.
            val success = if (response != null && ServiceMethodCache.isSuccessful(response)) response else null
            val adXy = success?.data
            if (adXy != null) {
                callback?.onSuccess(adXy)
                return
            }
            // The message is the response code as text; a null response yields the string "null".
            callback?.onError(502, response?.code.toString())
        }

        override fun onFailure(call2: Call2<Response<AdXy>>?, th: Throwable?) {
            // A transport failure reports 501; with a null callback it returns without reporting.
            AdCodeUtil.reportError(callback ?: return, 501)
        }
    }
}
