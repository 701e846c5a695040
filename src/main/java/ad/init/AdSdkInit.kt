package ad.init

import com.rj.app.AppContext
import android.app.Application
import android.os.Build
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import app.util.AdUtils

object AdSdkInit {

    fun init(application: Application?, appId: String?) {
        if (application == null || appId == null || appId.isBlank()) {
            return
        }
        try {
            if (isX86Device()) {
                // x86 设备初始化时不传回调
                TTAdSdk.init(application, createConfig(appId))
            } else {
                TTAdSdk.init(application, createConfig(appId), null)
            }
        } catch (unused: Throwable) {
        }
    }

    fun createConfig(appId: String): TTAdConfig {
        return TTAdConfig.Builder().appId(appId).appName(AppContext.appName).debug(AppContext.debug)
            .titleBarTheme(0).allowShowNotify(true)
            .allowShowPageWhenScreenLock(false)
            .directDownloadNetworkType(4, 5)
            .useTextureView(true).supportMultiProcess(false).customController(AdSdkController()).build()
    }

    fun isX86Device(): Boolean {
        try {
            val abis = Build.SUPPORTED_ABIS
            if (abis != null && abis.isNotEmpty()) {
                val abi = abis[0]
                return "x86" == abi || "x86_64" == abi
            }
        } catch (unused: Throwable) {
        }
        return false
    }

    class AdSdkController : TTCustomController() {

        override fun isCanUsePhoneState(): Boolean {
            return AdUtils.getPreference("preferences_permission",
                "key_has_read_phone_state_permission", false) as Boolean
        }

        override fun isCanUseWriteExternal(): Boolean {
            return AdUtils.getPreference("preferences_permission",
                "key_has_external_storage_permission", false) as Boolean
        }

        override fun isCanUseLocation(): Boolean {
            return AdUtils.getPreference("preferences_permission",
                "key_has_location_permission", false) as Boolean
        }

        override fun getDevOaid(): String {
            return AppContext.oaid
        }
    }
}
