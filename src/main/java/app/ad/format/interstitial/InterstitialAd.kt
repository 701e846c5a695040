/*
 * Decides whether an interstitial ad may load for an ad position, using counters kept in the
 * preferences_interstitial store. It requires a lifetime invoke count above forbidTimesTotal, a
 * daily invoke count above forbidTimesDaily, and a daily show count below timesLimitDaily. When
 * all pass, it records one more show, then chooses between a private loader and the parent
 * dispatcher's providers. showCountPending and firstRequest are per-instance flags, so counting
 * and the private slot happen once per instance.
 */
package app.ad.format.interstitial

import android.util.Log
import app.ad.feed.dispatch.FeedAdDispatcher
import app.ad.feed.callback.AdEventCallback
import app.ad.feed.loader2.FeedLoader
import app.ads.feed.factory.HytechAdFactory
import app.ads.feed.factory.PrivateAdFactory
import app.ads.feed.factory.XyAdFactory
import app.ad.format.feed.PrivateAdLoader
import com.rj.app.AppContext
import app.util.AdUtils
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdInterstitialStrategy
import com.rj.adsdk.entity.AdStrategy

class InterstitialAd(adStrategy: AdInterstitialStrategy) : FeedAdDispatcher<AdInterstitialStrategy>(adStrategy)
{
    private var showCountPending = false
    private var showTimes = 0
    private var firstRequest = true

    init
    {
        // Each key maps a provider type to its factory; 9 is also the item type given to
        // PrivateAdLoader below.
        showMode = true
        providers[3] = HytechAdFactory()
        providers[9] = PrivateAdFactory()
        providers[5] = XyAdFactory()
    }
    override fun loadAd(config: RjAdFeedConfig, listener: FeedLoader.LoaderListener?, callback: AdEventCallback?): FeedLoader<*>?
    {
        // The lifetime count defaults to 1, so a strategy with forbidTimesTotal of 1 or more
        // blocks a position that has no stored count yet.
        val totalCountBefore = AdUtils.getPreference("preferences_interstitial", "key_interstitial_invoke_times_total_" + config.adPos, 1) as Int
        if (totalCountBefore <= adStrategy.forbidTimesTotal)
        {
            return null
        }
        val dailyTimeCount = AdUtils.getPreference("preferences_interstitial", "key_interstitial_invoke_times_today_" + config.adPos, 0L) as Long
        // The stored Long is turned into a count by AdUtils.getActiveCount; with forbidTimesDaily
        // 2, loading starts only once that count reaches 3.
        val dailyTimeCountActive = AdUtils.getActiveCount(dailyTimeCount)
        if (dailyTimeCountActive > adStrategy.forbidTimesDaily)
        {
            if (!showCountPending)
            {
                showCountPending = true
                // showTimes holds the number of shows already recorded today, so the upcoming show
                // is number showTimes + 1, as the debug log prints.
                val dailyTimesValue = AdUtils.getPreference("preferences_interstitial", "key_interstitial_show_times_" + config.adPos, 0L) as Long
                showTimes = AdUtils.getActiveCount(dailyTimesValue)
                val log = "----插屏广告第" + (showTimes + 1) + "次展示"
                if (AppContext.debug)
                {
                    Log.d("ADSDK_STATISTIC", log)
                }
                // Once the daily show limit is reached this returns null and clears
                // showCountPending, so later calls on this instance check again.
                if (showTimes >= adStrategy.timesLimitDaily)
                {
                    showCountPending = false
                    return null
                }
                val showTimesValue = AdUtils.getPreference("preferences_interstitial", "key_interstitial_show_times_" + config.adPos, 0L) as Long
                // The show is counted before any ad actually loads, by writing the incremented
                // count back with the current time through encodeTodayCount.
                AdUtils.putPreference("preferences_interstitial", "key_interstitial_show_times_" + config.adPos, AdUtils.encodeTodayCount(AdUtils.getActiveCount(showTimesValue) + 1, System.currentTimeMillis()))
            }
            // For example, if timesShowPrivate contains 3 and showTimes is 2, this request goes to
            // the private loader instead of the parent's providers.
            if (adStrategy.timesShowPrivate?.contains(showTimes + 1) == true)
            {
                // Only the first private-slot request on this instance gets a loader; repeated
                // calls return null.
                if(firstRequest)
                {
                    firstRequest = false
                    return PrivateAdLoader(AdStrategy.AdItem(9), config, listener, callback, showMode)
                }
                return null
            }else
            {
                return super.loadAd(config, listener, callback)
            }
        }
        // Reached when the daily invoke count has not passed forbidTimesDaily.
        return null
    }
}
