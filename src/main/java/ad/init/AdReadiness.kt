package ad.init

import com.rj.app.AppContext
import android.app.Application
import app.ad.cache.AdCache
import app.util.AdUtils
import com.baidu.mobads.AdView
import com.qq.e.comm.managers.GDTADManager
import com.qq.e.comm.managers.setting.GlobalSetting

object AdReadiness {

    @Volatile var isInited = false

    @Volatile var isEnabled = false

    fun getCommonParams(): HashMap<String, String> {
        return hashMapOf(
            "appId" to AppContext.appId,
            "verLunar" to AdCache.instance.getVersion("key_lunar_info").toString())
    }

    fun initGdt(application: Application?, appId: String?) {
        if (appId == null || appId.isBlank()) {
            return
        }
        try {
            GDTADManager.getInstance().initWith(application, appId)
            (AdUtils.getPreference("preferences_init_config", "key_gdt_channel", 0) as Int).let {
                if (it > 0) it else null
            }?.run {
                GlobalSetting.setChannel(this)
            }
        } catch (unused: Throwable) {
        }
    }

    fun initBaidu(application: Application?, appId: String?) {
        if (appId == null || appId.isBlank()) {
            return
        }
        try {
            AdView.setAppSid(application, appId)
        } catch (unused: Throwable) {
        }
    }
}
