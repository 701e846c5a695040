/*
 * Provides static entry points that start the ad SDK and request each ad format. init runs only
 * when both the application and the config are non-null. It queues SdkStarter on a background
 * pool, initialises AdSdkInit with csjAppId, attaches LockTimeTracker to the heartbeat timer, may
 * start a six-second interval, and only then sets AdReadiness.isEnabled. The interstitial, feed,
 * interactive and reward-video calls return early, or return null, unless AdReadiness.isInited and
 * isEnabled are both true; showAdSplash and setJallaLorCallback do not check these flags. Rejected
 * configs are reported to the config's callback as numeric codes such as 1001, 1002 and 1004.
 */
package com.rj.adsdk.open

import android.app.Application
import ad.base.util.AdCodeUtil
import ad.init.AdReadiness
import ad.init.AdSdkInit
import ad.init.SdkStarter
import ad.interactive.AdController
import ad.interactive.InteractiveAdLoader
import ad.lock.LockScreenAdManager
import app.jallalor.heartbeat.HeartbeatListener
import app.jallalor.heartbeat.HeartbeatTickListener
import app.jallalor.heartbeat.HeartbeatTimer
import app.jallalor.heartbeat.LockTimeTracker
import app.jallalor.heartbeat.TickObserver
import app.adfeed.FeedAdController
import app.ads.util.StatisticLogger
import app.lifecycle.ActivityTracker
import com.rj.app.AppContext
import androidx.annotation.Keep
import app.ad.format.InterstitialAd
import app.net.api.AdApi
import app.net.api.ApiService
import app.report.ErrorMessages
import ad.splash.load.SplashErrorHandler
import ad.splash.load.SplashLoadTask
import ad.splash.load.SplashReadyWaiter
import ad.splash.load.SplashState
import app.ads.util.task.ThreadPool2
import app.util.AdUtils
import app.ad.strategy.listener.RewardVideoAd.RewardVideoManager
import io.reactivex.Completable
import io.reactivex.Observable
import com.rj.adsdk.adInteractive.config.RjAdInteractiveConfig
import com.rj.adsdk.jallaLor.callback.RjJallaLorCallback
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.adinterstitial.callback.RjAdInterstitial
import com.rj.adsdk.adinterstitial.config.RjAdInterstitialConfig
import com.rj.adsdk.adsplash.config.RjAdSplashConfig
import com.rj.adsdk.advideo.config.RjAdVideoConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * RjAd SDK 入口类
 *
 * 提供SDK初始化和所有广告位的统一调用入口
 *
 *
 * - init：SDK初始化
 * - loadAdInterstitial：插页广告
 * - setJallaLorCallback：锁屏广告
 * - showAdFeed：信息流广告
 * - showAdInteractive：互动广告
 * - showAdSplash：开屏广告
 * - showRewardVideo：激励视频
 */
@Keep
class RjAdSdk {

    companion object {
        /**
         * A null application or a null config makes init do nothing, and no error is raised.
         */
        @JvmStatic
        fun init(application: Application?, config: RjAdConfig?) {
            if (application != null && config != null) {
                // SdkStarter runs on ThreadPool2.executor, so it may still be running when init
                // returns, while AdSdkInit.init runs on the calling thread.
                val initTask = SdkStarter(application, config)
                ThreadPool2.executor.execute(initTask)
                AdSdkInit.init(application, config.csjAppId)
                // register the lock time tracker and start the heartbeat timer when it is not running
                if (!HeartbeatTimer.instance.isActive) {
                    val manager = HeartbeatTimer.instance
                    val listener: HeartbeatListener = LockTimeTracker
                    // The contains check stops LockTimeTracker from being added twice, and
                    // onAttach runs only when the listener is newly added.
                    if (!manager.listeners.contains(listener)) {
                        listener.onAttach()
                        manager.listeners.add(listener)
                    }
                    val disposable = manager.ticker.subscription
                    // The ticker counts as running only if it holds a subscription that has not
                    // been disposed.
                    val running = disposable != null && !disposable.isDisposed
                    if (!running && !manager.listeners.isEmpty()) {
                        val timer = manager.ticker
                        val tickListener = HeartbeatTickListener(manager)
                        val scheduler = Schedulers.computation()
                        // A new 6-second interval is subscribed only when the ticker has no
                        // subscription object at all; TickObserver is given the ticker and a
                        // HeartbeatTickListener bound to this manager.
                        if (timer.subscription == null) {
                            Observable.interval(6L, TimeUnit.SECONDS).subscribeOn(Schedulers.computation())
                                .observeOn(scheduler ?: Schedulers.computation()).subscribe(TickObserver(timer, tickListener))
                        }
                    }
                }
                // The flag is set after all setup above, so the readiness-gated loaders stay
                // inactive until init reaches this point.
                AdReadiness.isEnabled = true
            }
        }

        @JvmStatic
        fun loadAdInterstitial(config: RjAdInterstitialConfig?): RjAdInterstitial? {
            if (!(AdReadiness.isInited && AdReadiness.isEnabled)) {
                return null
            }
            val interstitial = InterstitialAd()
            if (config != null) {
                interstitial.config = config
                // The ad acts as its own internal callback, and callback2 holds the caller's
                // RjAdInterstitial callback.
                interstitial.callback = interstitial
                interstitial.callback2 = config.callback
                interstitial.adKey = AdCodeUtil.buildKey(config.adPos)
                // This event is reported before any validation, so it is sent for rejected configs
                // as well.
                interstitial.reportEvent(-1, null, 1, null)
                // The checks run in order, so a dead activity with adPos 0 reports 1004, not 1002.
                if (!AdUtils.isActivityAlive(config.activity)) {
                    interstitial.reportStatistic(-1, "-\u5931\u8d25" + ErrorMessages.messages[1004] + "-" + config.adPos)
                    interstitial.callback2?.onAdFail(1004)
                } else if (config.adPos <= 0) {
                    interstitial.reportStatistic(-1, "-\u5931\u8d25" + ErrorMessages.messages[1002] + "-" + config.adPos)
                    interstitial.callback2?.onAdFail(1002)
                } else {
                    ActivityTracker.addListener(config.activity, interstitial)
                    val position = config.adPos
                    // count total and today's invocations for this position
                    val invokeTimesTotal = AdUtils.getPreference(
                        "preferences_interstitial",
                        "key_interstitial_invoke_times_total_" + position,
                        0
                    )
                    // Negative stored totals are treated as 0: a stored -3 becomes 1, and a stored
                    // 5 becomes 6.
                    val newTotal = Math.max(invokeTimesTotal, 0) + 1
                    val oldValue = AdUtils.getPreference(
                        "preferences_interstitial",
                        "key_interstitial_invoke_times_today_" + position,
                        0L
                    )
                    // The today value is one long that AdUtils.encodeTodayCount builds from the
                    // count and the current time, and decodeTodayCount reads back.
                    val todayTimes = AdUtils.decodeTodayCount(oldValue) + 1
                    val editor = AdUtils.getEditor("preferences_interstitial")
                    // If no editor is available, the counters are not saved, but the ad request
                    // below still goes ahead.
                    if (editor != null) {
                        editor.putInt("key_interstitial_invoke_times_total_" + position, newTotal)
                        editor.putLong(
                            "key_interstitial_invoke_times_today_" + position,
                            AdUtils.encodeTodayCount(todayTimes, System.currentTimeMillis())
                        )
                        // commit writes synchronously, so the counters are stored before
                        // requestAds starts.
                        editor.commit()
                    }
                    // This is the fully qualified app.ad.feed.loader FeedAdController, not the
                    // app.adfeed one imported for showAdFeed.
                    val loader = app.ad.feed.loader.FeedAdController(interstitial.adKey, config, interstitial)
                    interstitial.loader = loader
                    loader.requestAds(true)
                }
            }
            return interstitial
        }

        @JvmStatic
        fun setJallaLorCallback(callback: RjJallaLorCallback?) {
            // Stored without any readiness check; passing null stores null.
            LockScreenAdManager.lockCallback = callback
        }

        @JvmStatic
        fun showAdFeed(config: RjAdFeedConfig?) {
            if (!(AdReadiness.isInited && AdReadiness.isEnabled)) {
                return
            }
            // A new controller is created for each call, and a null config is passed through
            // unchanged.
            FeedAdController().loadAd(config)
        }

        @JvmStatic
        fun showAdInteractive(config: RjAdInteractiveConfig?) {
            if (!(AdReadiness.isInited && AdReadiness.isEnabled)) {
                return
            }
            val manager = AdController
            // A null config makes this call do nothing. A position of 0 or less fails with 1002,
            // and a missing container fails with 1001; both are reported to AdController and to
            // the caller's callback.
            if (config != null) {
                val position = config.adPos
                val callback = config.callback
                if (position <= 0) {
                    manager.adFail(1002, position)
                    callback?.onAdFail(1002)
                } else {
                    val container = config.container
                    if (container == null) {
                        manager.adFail(1001, position)
                        callback?.onAdFail(1001)
                    } else {
                        StatisticLogger.instance.logEvent("\u4e92\u52a8\u5e7f\u544a-\u8bf7\u6c42-" + position)
                        val service = ApiService.instance.api
                        val appKey = AppContext.appId
                        val params = AdReadiness.getCommonParams()
                        // The request goes asynchronously to baseUrl plus a fixed query, and
                        // InteractiveAdLoader receives the response together with the position,
                        // callback, config and container.
                        service.getInteractiveAd(
                            appKey, position, params,
                            AdApi.ApiConfig.baseUrl + "?c=Adver&m=InteractiveAdver"
                        ).enqueue(InteractiveAdLoader(position, callback, config, container))
                    }
                }
            }
        }

        @JvmStatic
        fun showAdSplash(config: RjAdSplashConfig?) {
            // No readiness gate here. SplashReadyWaiter is awaited on the io scheduler for up to
            // 3000 ms, then on the main thread SplashLoadTask runs; on a timeout or any other
            // error, SplashErrorHandler runs instead.
            val state = SplashState()
            Completable.create(SplashReadyWaiter).timeout(3000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(SplashLoadTask(state, config), SplashErrorHandler<Any>(config))
        }

        @JvmStatic
        fun showRewardVideo(config: RjAdVideoConfig?) {
            if (!(AdReadiness.isInited && AdReadiness.isEnabled)) {
                return
            }
            // Loading, including any handling of a null config, is left entirely to
            // RewardVideoManager.
            RewardVideoManager.load(config)
        }
    }
}
