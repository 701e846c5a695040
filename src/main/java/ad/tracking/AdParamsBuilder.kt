/*
 * Builds the parameter map sent with an ad request, and fires click-report requests after filling
 * coordinate and size placeholders into each click URL. The two methods share no state.
 * buildAdParams returns a new map on each call. reportClickUrls enqueues one fetchConfig request
 * per non-null URL, each with its own ReportCallback.
 */
package ad.tracking

import ad.base.util.AdCodeUtil
import app.util.AdUtils
import app.http.CallbackAdapter
import app.net.api.ApiService

object AdParamsBuilder {
    fun buildAdParams(adId: String): HashMap<String, String> {
        val networkType: String
        val hashMapOf = hashMapOf(
            "adId" to adId,
            "userAgent" to try {
                // If reading the system property throws, the user agent falls back to an empty
                // string instead of failing the whole map.
                System.getProperty("http.agent")
            } catch (th: Throwable) {
                ""
            },
            "screenHeight" to AdUtils.getScreenHeight().toString(),
            "screenWidth" to AdUtils.getScreenWidth().toString(),
        )
        networkType = AdCodeUtil.getNetworkType()
        // Traced: "WiFi" gives "1", "3G" gives "4", and both "4G" and "5G" give "5"; any other or
        // unknown value gives "2".
        hashMapOf["networkType"] = if ("WiFi" == networkType) {
            "1"
        } else if ("2G" == networkType) {
            "3"
        } else if ("3G" == networkType) {
            "4"
        } else if ("4G" == networkType) {
            "5"
        } else {
            if ("5G" == networkType) {
                "5"
            } else {
                "2"
            }
        }
        hashMapOf["mediaType"] = "1"
        return hashMapOf
    }

    /**
     * f and f2 fill the down coordinates and f3 and f4 the up coordinates, truncated by toInt, so
     * 120.7f becomes "120". i fills __HEIGHT__ and i2 fills __WIDTH__. A null or empty list sends
     * nothing.
     */
    fun reportClickUrls(list: List<String?>?, i: Int, i2: Int, f: Float, f2: Float, f3: Float, f4: Float) {
        if (list.isNullOrEmpty()) {
            return
        }
        for (str in list) {
            if (str != null) {
                ApiService.instance.api
                    .fetchConfig(
                        str.replace("__DOWN_X__", f.toInt().toString())
                            .replace("__DOWN_Y__", f2.toInt().toString())
                            .replace("__UP_X__", f3.toInt().toString())
                            .replace("__UP_Y__", f4.toInt().toString())
                            .replace("__HEIGHT__", i.toString())
                            .replace("__WIDTH__", i2.toString())
                    )
                    .enqueue(ReportCallback())
            }
        }
    }


    internal class ReportCallback : CallbackAdapter<Any>()
}
