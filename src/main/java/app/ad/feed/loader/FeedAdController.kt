/*
 * Drives loading of one feed or interstitial ad slot, from choosing a strategy through trying ad
 * sources one after another. requestAds gets a strategy from cache, network or config, keeps only
 * supported sources, wraps it in a dispatcher and calls loadFeedAd, which asks the dispatcher for
 * the next loader and starts it. Loader results return through the LoaderListener methods; a
 * render failure calls loadFeedAd again, so the next source is tried until one shows, the
 * dispatcher yields no loader, or the total timeout fires. notifyFinished sends onNoDataResult
 * once per controller, and timeoutTask is cancelled on every exit path except its own run.
 */
package app.ad.feed.loader

import android.os.Handler
import android.view.View
import app.ad.cache.AdCache
import app.ad.feed.callback.AdEventCallback
import app.ad.feed.dispatch.FeedAdDispatcher
import app.ad.feed.loader2.FeedLoader
import app.ad.format.feed.PrivateAdLoader
import app.ad.format.interstitial.InterstitialAd
import com.rj.app.AppContext
import app.net.api.AdApi
import app.net.api.ApiService
import app.ads.util.StatisticLogger
import app.report.ErrorMessages
import app.report.EventReporter
import app.util.AdUtils
import ad.base.util.AdCodeUtil
import ad.tracking.AdStrategyLoader
import ad.tracking.AdStrategyLoader.StrategyCallback
import ad.tracking.StrategyResponseHandler
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdInterstitialStrategy
import com.rj.adsdk.entity.AdStrategy
import com.rj.adsdk.entity.AdStrategy.AdItem

class FeedAdController(
    private val slotId: String?,
    private val config: RjAdFeedConfig,
    private val listener: AdEventCallback
) : FeedLoader.LoaderListener {
    /**
     * The no-argument Handler binds to the calling thread's Looper, so the controller must be
     * created on a thread that has one, and timeoutTask runs on that thread.
     */
    private val handler = Handler()
    private val timeoutTask: Runnable
    var strategy: FeedAdDispatcher<*>? = null
    var adRuleId = 0
    var currentFeedAd: FeedLoader<*>? = null
    /**
     * Last render error code, which failLoad reports when the dispatcher has no further loader; it
     * stays 0 if no render error was seen.
     */
    private var errorCode = 0
    /**
     * Once true, every loader callback returns immediately, so a late success cannot show an ad
     * after the timeout failure.
     */
    private var timedOut = false
    @Volatile
    private var hasError = false
    @Volatile
    private var finished = false
    /**
     * Ensures the timeout is posted and onRequest is sent only for the first non-private loader,
     * not for each fallback.
     */
    private var firstAttempt = true
    /**
     * Starts true and is cleared by reportFailure, onLoadFailed or a non-retryable render error;
     * notifyFinished passes hasError && loadOk.
     */
    @Volatile
    private var loadOk = true
    /**
     * Event prefix for statistics, used only while the strategy provides none.
     */
    var statisticEvent: String = ""

    init {
        timeoutTask = object : Runnable {
            override fun run() {
                // Set first so that callbacks arriving after this point are dropped.
                timedOut = true
                if (!hasError) {
                    hasError = true
                }
                logStatistic(
                    -1,
                    "",
                    "${ErrorMessages.messages[1009]}${AdCodeUtil.sourceName(currentFeedAd?.getAdSource() ?: -1)}"
                )
                handler.removeCallbacks(this)
                // notifyFinished runs before onAdFail, so the listener gets the no-data result
                // before the 1009 failure.
                notifyFinished()
                listener.onAdFail(1009)
            }
        }
    }

    /**
     * Unlike reportFailure, this leaves loadOk unchanged and logs nothing; it reports the stored
     * render error code.
     */
    private fun failLoad(errorCode: Int) {
        handler.removeCallbacks(timeoutTask)
        notifyFinished()
        listener.onAdFail(errorCode)
    }

    fun requestAds(isInterstitial: Boolean) {
        if (isInterstitial) {
            statisticEvent = ""
            val mSlotId = slotId
            val mAdPos = config.adPos
            val params = mapOf<String, String>(
                "" to AdCache.instance.getVersion("cache_key_ad_interstitial_private").toString()
            )
            val callback = object : StrategyCallback<AdInterstitialStrategy?> {
                override fun onResult(result: AdInterstitialStrategy?) {
                    // A fetched or cached strategy wins; the config strategy is used only when it
                    // is an AdInterstitialStrategy, otherwise the load fails with 1006.
                    val strategy = result ?: config.strategy as? AdInterstitialStrategy
                    if (strategy == null) {
                        reportFailure(1006)
                        return
                    }
                    adRuleId = strategy.adRuleId
                    val list = strategy.adList
                    // the private ad source (9) is always appended as the last fallback
                    val newList =
                        (if (list != null) list.filter { it != null && isExtendedSource(it.adSource) } + AdItem(9) else listOf<AdItem>(
                            AdItem(9)
                        ))
                    // Replacing the strategy's own list means the dispatcher only ever sees the
                    // filtered items.
                    strategy.adList = newList
                    this@FeedAdController.strategy = InterstitialAd(strategy)
                    loadFeedAd()
                }
            }
            // The cached strategy is used directly only while isStrategyActive is true; otherwise
            // it is still handed to StrategyResponseHandler along with the network callback.
            val version = AdCache.instance.readObject(
                "cache_key_ad_strategy_" + mAdPos,
                AdInterstitialStrategy::class.java
            )
            if (version != null && version.isStrategyActive()) {
                callback.onResult(version)
            } else {
                EventReporter.report(mSlotId, mAdPos, 0, -1, null as String?, 2)
                ApiService.instance.api.getInsertAdStrategy(
                    AppContext.appId,
                    mAdPos,
                    params,
                    AdApi.ApiConfig.baseUrl + "?c=Adver&m=InsertAdverRule"
                ).enqueue(
                    StrategyResponseHandler(mAdPos, mSlotId, callback, version)
                )
                StatisticLogger.instance.logEvent(mAdPos.toString() + "")
            }
        } else {
            statisticEvent = ""
            // Banner-style feeds keep only sources 1 and 2 and get no private fallback; a null
            // list stays null, so loadFeedAd then fails with 1006.
            AdStrategyLoader.loadStrategy(slotId, config.adPos,
                object : StrategyCallback<AdStrategy?> {
                    override fun onResult(strategy: AdStrategy?) {
                        val stra = strategy ?: config.strategy
                        if (stra == null) {
                            reportFailure(1006)
                            return
                        }
                        adRuleId = stra.adRuleId
                        val list = stra.adList
                        val listNew = list?.filter { it != null && isBasicSource(it.adSource) }
                        stra.adList = listNew
                        this@FeedAdController.strategy = FeedAdDispatcher(stra)
                        loadFeedAd()
                    }
                })
        }
    }

    /**
     * Clears loadOk so that notifyFinished reports false, and logs the message text for the code
     * before cancelling the timeout and failing.
     */
    private fun reportFailure(errorCode: Int) {
        loadOk = false
        logStatistic(-1, ErrorMessages.messages[errorCode], "")
        handler.removeCallbacks(timeoutTask)
        notifyFinished()
        listener.onAdFail(errorCode)
    }

    /**
     * Runs once after the strategy is set and again after every render failure; adSwitch must be
     * exactly 1 or the load fails with 1005.
     */
    private fun loadFeedAd() {
        val feedAdDispatcher = strategy
        if (feedAdDispatcher == null || 1 != feedAdDispatcher.adStrategy.adSwitch) {
            reportFailure(1005)
            return
        }
        val adList = feedAdDispatcher.adStrategy.adList
        if (adList == null || adList.isEmpty()) {
            reportFailure(1006)
            return
        }
        // The previous loader is released before the dispatcher hands out the next one.
        if (currentFeedAd != null) {
            currentFeedAd!!.release()
        }
        // A null loader means the dispatcher has nothing left to try.
        currentFeedAd = feedAdDispatcher.loadAd(config, this, listener)
        if (currentFeedAd == null) {
            failLoad(errorCode)
            return
        }
        // A private loader finishes the no-data report at once. For example, after a retryable
        // render failure on source 1, hasError is true and loadOk is true, so onNoDataResult(true)
        // fires before the private ad loads.
        if (currentFeedAd is PrivateAdLoader) {
            notifyFinished()
        }
        if (firstAttempt && currentFeedAd !is PrivateAdLoader) {
            // postDelayed takes milliseconds; a totalTimeout of 0 or less means no overall
            // timeout.
            val totalTimeout = feedAdDispatcher.adStrategy.totalTimeout
            if (totalTimeout > 0) {
                handler.postDelayed(timeoutTask, totalTimeout)
            }
            firstAttempt = false
            listener.onRequest(-1, null)
        }
        currentFeedAd!!.load(slotId)
    }

    private fun logStatistic(adSource: Int, adId: String?, error: String?) {
        // The strategy's own event prefix is preferred over the controller field.
        val event = strategy?.adStrategy?.statisticEvent ?: statisticEvent
        val string = event + AdCodeUtil.sourceName(adSource) + adId + error
        StatisticLogger.instance.logEvent(string)
    }

    /**
     * A null view counts as render failure 99 and moves on to the next source; success cancels the
     * timeout but does not call notifyFinished.
     */
    override fun onLoaded(adSource: Int, adId: String?, view: View?, durTime: String?) {
        if (timedOut) return
        if (view == null) {
            onRenderFailed(adSource, adId, 99, null)
            return
        }
        handler.removeCallbacks(timeoutTask)
        listener.showAd(adSource, adId, view, durTime)
    }

    /**
     * Marks the load as not ok and forwards the failure through listener.onLoadSuccess; it does
     * not advance to another source.
     */
    override fun onLoadFailed(adSource: Int, adId: String?, errorCode: Int, error: String?) {
        if (timedOut) return
        loadOk = false
        listener.onLoadSuccess(adSource, adId, errorCode, error)
    }

    override fun onRenderFailed(adSource: Int, adId: String?, errorCode: Int, error: String?) {
        if (timedOut) return
        if (!hasError) {
            hasError = true
        }
        if (currentFeedAd !is PrivateAdLoader) {
            // For non-private loaders, loadOk stays true only while every render error so far is
            // retryable per AdCodeUtil.isRetryable.
            loadOk = loadOk && AdCodeUtil.isRetryable(errorCode)
        }
        this.errorCode = errorCode
        logStatistic(adSource, "", AdUtils.nullToEmpty(error))
        loadFeedAd()
    }

    /**
     * Reports true only when some error happened and nothing cleared loadOk; later calls do
     * nothing.
     */
    private fun notifyFinished() {
        if (finished) {
            return
        }
        finished = true
        listener.onNoDataResult(hasError && loadOk)
    }

    /**
     * Sources allowed for non-interstitial strategies.
     */
    private fun isBasicSource(adSource: Int): Boolean {
        return listOf<Int>(
            2,
            1
        ).contains(adSource)
    }

    /**
     * Sources allowed for interstitial strategies before source 9 is appended.
     */
    private fun isExtendedSource(adSource: Int): Boolean {
        return listOf<Int>(
            2,
            1,
            3,
            5
        ).contains(adSource)
    }
}
