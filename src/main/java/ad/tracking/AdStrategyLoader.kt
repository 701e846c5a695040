/*
 * Loads the ad strategy for a numeric slot. A cached copy is served while it is still active;
 * otherwise the strategy is requested from the server. loadStrategy reads the cache keyed by slot,
 * reports and logs the request, and passes StrategyResponseListener the slot, package name,
 * callback and whatever was cached. The listener writes fresh data back under the same key. On bad
 * data or failure it falls back to that cached value, so the caller may receive a stale or null
 * strategy.
 */
package ad.tracking

import app.ad.cache.AdCache
import com.rj.app.AppContext
import app.http.Call2
import app.http.Callback2
import app.http.ServiceMethodCache
import app.net.api.AdApi
import app.net.api.ApiService
import app.report.EventReporter
import app.ads.util.StatisticLogger
import com.rj.adsdk.entity.AdStrategy
import com.rj.adsdk.http.bean.Response

object AdStrategyLoader {
    fun interface StrategyCallback<T : AdStrategy?> {
        fun onResult(t: T)
    }

    fun loadStrategy(str: String?, i: Int, callback: StrategyCallback<AdStrategy?>?) {
        // Without a callback the result has nowhere to go, so nothing is read or requested.
        if (callback == null) {
            return
        }
        // The key must match the one written in StrategyResponseListener; slot 3 uses
        // "cache_key_ad_strategy_3".
        val cache: AdStrategy? = AdCache.instance.readObject<AdStrategy?>("cache_key_ad_strategy_$i", AdStrategy::class.java)
        if (cache != null && cache.isStrategyActive()) {
            callback.onResult(cache)
            return
        }
        // This report carries rule id 0 and final argument 2. On success the listener reports
        // again with the real adRuleId and 3.
        EventReporter.report(str, i, 0, -1, null, 2)
        ApiService.instance.api
            .getAdStrategy(AppContext.host, i, AdApi.ApiConfig.baseUrl + "?c=Adver&m=CommonAdverRule")
            .enqueue(StrategyResponseListener(i, str, callback, cache))
        StatisticLogger.instance.logEvent("广告策略-$i-请求")
    }

    /**
     * strategy is the cache entry read in loadStrategy. It may be null or inactive and is handed
     * back unchanged whenever no fresh data arrives.
     */
    class StrategyResponseListener(private val slotId: Int, private val packageName: String?, private val callback: StrategyCallback<AdStrategy?>, private val strategy: AdStrategy?) :
        Callback2<Response<AdStrategy>> {

        override fun onSuccess(call2: Call2<Response<AdStrategy>>?, response: Response<AdStrategy>?) {
            // Data is used only when the response is non-null and passes isSuccessful; a
            // successful response with null data still takes the fallback path.
            val success = if (response != null && ServiceMethodCache.isSuccessful(response)) response else null
            val data = success?.data
            if (data != null) {
                AdCache.instance.writeCache("cache_key_ad_strategy_$slotId", data)
                EventReporter.report(packageName, slotId, data.adRuleId, -1, null, 3)
                StatisticLogger.instance.logEvent("广告策略-$slotId-成功")
                callback.onResult(data)
                return
            }
            StatisticLogger.instance.logEvent("广告策略-$slotId-数据异常")
            callback.onResult(strategy)
        }

        override fun onFailure(call2: Call2<Response<AdStrategy>>?, th: Throwable?) {
            StatisticLogger.instance.logEvent("广告策略-$slotId-失败")
            callback.onResult(strategy)
        }
    }
}
