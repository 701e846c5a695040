package ad.base.util

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import ad.tracking.XyRequester
import com.rj.app.AppContext

/**
 * Ad-source codes (1 Csj, 2 Gdt, 3 Hytech, 4 Baidu, 5 Xy, 9 private) and the device facts the ad
 * requests carry.
 */
object AdCodeUtil {

    /** Build.MANUFACTURER, read once by XyRequester */
    @JvmField
    var manufacturer: String = ""

    /**
     * An unlisted source comes back as its own number, so a new source still shows up by code in
     * logs.
     */
    @JvmStatic
    fun sourceName(source: Int): String = when (source) {
        1 -> "Csj"
        2 -> "Gdt"
        3 -> "Hytech"
        4 -> "Baidu"
        5 -> "Xy"
        9 -> "Private"
        else -> source.toString()
    }

    /** The source's name in statistic events; empty for -1, the load as a whole. */
    @JvmStatic
    fun label(source: Int): String = if (source == -1) "" else sourceName(source)

    /** The id that ties together the events of one ad call at one position. */
    @JvmStatic
    fun buildKey(adPos: Int): String = "${adPos}_${java.util.UUID.randomUUID()}"

    /** True for the sources' "no ad" codes, the failures after which "all sources had no data" is reported. */
    @JvmStatic
    fun isRetryable(code: Int): Boolean = code in intArrayOf(102, 202, 307, 402, 503)

    /** The action button's text: a download offer for an app not yet installed, else a look at the details. */
    @JvmStatic
    fun getAppStatusText(download: Boolean): String = if (download) "立即下载" else "查看详情"

    /** "WiFi", "2G", "3G", "4G", "5G", or "" when unknown or offline. */
    @JvmStatic
    fun getNetworkType(): String {
        // Any failure, such as a missing service or permission, gives "" just as an unknown
        // network does.
        try {
            val manager = AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo ?: return ""
            // Wi-Fi is checked first, because only a mobile connection's subtype names a
            // generation.
            if (info.type == ConnectivityManager.TYPE_WIFI) return "WiFi"
            // Every mobile subtype not listed, newer ones included, counts as "3G"; only UNKNOWN
            // gives "".
            return when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
                TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                TelephonyManager.NETWORK_TYPE_NR -> "5G"
                TelephonyManager.NETWORK_TYPE_UNKNOWN -> ""
                else -> "3G"
            }
        } catch (e: Throwable) {
            return ""
        }
    }

    /**
     * The source's error goes on with its code and no message.
     */
    @JvmStatic
    fun reportError(callback: XyRequester.XyCallback, code: Int) {
        callback.onError(code, null)
    }
}
