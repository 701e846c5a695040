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

    /** "WiFi", "2G", "3G", "4G", "5G", or "" when unknown or offline. */
    @JvmStatic
    fun getNetworkType(): String {
        try {
            val manager = AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo ?: return ""
            if (info.type == ConnectivityManager.TYPE_WIFI) return "WiFi"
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

    @JvmStatic
    fun reportError(callback: XyRequester.XyCallback, code: Int) {
        callback.onError(code, null)
    }
}
