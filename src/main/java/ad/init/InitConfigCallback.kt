package ad.init

import app.ads.util.SilentSingleObserver
import app.ad.cache.AdCache
import app.config.ConfigStore
import app.net.api.AdApi
import app.util.AdUtils
import ad.lock.calendar.LunarCalendar
import com.rj.adsdk.entity.InitConfig
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class InitConfigCallback(val isFallback: Boolean) : SilentSingleObserver<InitConfig>() {

    override fun onError(e: Throwable) {
        if (!isFallback) {
            // 回退到备用地址重新请求
            Single.create(InitConfigSource(true))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(InitConfigCallback(true))
        }
    }

    override fun onSuccess(entity: InitConfig) {
        // 缓存广告配置
        ConfigStore.instance.saveInitConfig(entity)

        // 缓存解锁配置
        entity.jallaLor?.let {
            AdUtils.getPreferencesEditor("preferences_ad_lock")?.run {
                putInt("key_ad_lock_show_count", it.showCount)
                putInt("key_ad_lock_show_interval", it.showInterval)
                if (AdUtils.isUnitSign(it.registerPowerConnected)) {
                    putInt("key_ad_lock_register_power_connected", it.registerPowerConnected)
                }
                if (AdUtils.isUnitSign(it.startLockBackground)) {
                    putInt("key_ad_lock_start_lock_background", it.startLockBackground)
                }
                if (it.jallaLorPageIndex >= 0) {
                    putInt("key_ad_lock_page_index", it.jallaLorPageIndex)
                }
                if (it.bdNewsChannel > 0) {
                    putInt("key_bd_news_channel", it.bdNewsChannel)
                }
                commit()
            }
            AdCache.instance.writeCache("key_lunar_info", it.lunar)
            LunarCalendar.calendar.reload()
        }
        val serverDomain = AdUtils.getPreference("preferences_init_config", "key_server_domain", "") as String?
        if (serverDomain != null && AdUtils.isHttpUrl(serverDomain)) {
            AdApi.ApiConfig.baseUrl = "$serverDomain/weskitapi/v1/index"
        }
    }
}
