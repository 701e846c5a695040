package com.rj.adsdk.open

import android.app.Application
import androidx.annotation.Keep
import ad.sdk.core.cache.AdCache
import ad.sdk.core.common.JallaLorManager
import ad.base.util.AdCodeUtil
import ad.sdk.core.common.heartbeat.HeartbeatListener
import ad.sdk.core.common.heartbeat.HeartbeatManager
import ad.sdk.core.common.heartbeat.HeartbeatTickListener
import app.jallalor.heartbeat.LockTimeTracker
import app.jallalor.heartbeat.TickObserver
import ad.sdk.core.feed.FeedAdController
import ad.sdk.core.feed.loader.FeedAdLoader
import ad.sdk.core.init.AdReadiness
import ad.sdk.core.init.SdkInitTask
import ad.sdk.core.init.SdkInitializer
import ad.sdk.core.init.SdkParams
import ad.interactive.InteractiveAdLoader
import ad.sdk.core.interactive.InteractiveAdManager
import app.ad.format.InterstitialAd
import app.net.api.AdApi
import app.net.api.ApiService
import app.report.ErrorMessages
import ad.splash.load.SplashErrorHandler
import ad.splash.load.SplashLoadTask
import ad.splash.load.SplashReadyWaiter
import ad.splash.load.SplashState
import ad.sdk.core.task.pool.ThreadPool
import app.util.AdUtils
import app.ad.strategy.listener.RewardVideoManager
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
        @JvmStatic
        fun init(application: Application?, config: RjAdConfig?) {
            // A null application or config makes the whole call a no-op, and
            // AdReadiness.isInitialized stays false.
            if (application != null && config != null) {
                val initTask = SdkInitTask(application, config)
                // The init task runs on the pool, while SdkInitializer.init runs right away on the
                // calling thread with only the csj app id.
                ThreadPool.executor.execute(initTask)
                SdkInitializer.init(application, config.csjAppId)
                // register the lock time tracker and start the heartbeat timer when it is not running
                if (!HeartbeatManager.instance.isStarted()) {
                    val manager = HeartbeatManager.instance
                    val listener: HeartbeatListener = LockTimeTracker()
                    // The tracker is attached once and added before the timer check, because the
                    // timer only starts when the listener list is not empty.
                    if (!manager.listeners.contains(listener)) {
                        listener.onAttach()
                        manager.listeners.add(listener)
                    }
                    val disposable = manager.timer.disposable
                    // A timer counts as running only when its disposable exists and has not been
                    // disposed.
                    val running = disposable != null && !disposable.isDisposed
                    if (!running && !manager.listeners.isEmpty()) {
                        val timer = manager.timer
                        val tickListener = HeartbeatTickListener(manager)
                        val scheduler = Schedulers.b()
                        // A new 6-second tick is subscribed only when no disposable exists yet; a
                        // disposed one does not lead to a restart here.
                        if (timer.disposable == null) {
                            io.reactivex.e.a(6L, TimeUnit.SECONDS).c(Schedulers.b())
                                .a(scheduler ?: Schedulers.b()).subscribe(TickObserver(timer, tickListener))
                        }
                    }
                }
                // This is set right after the init task is queued, so it does not mean the pooled
                // task has finished.
                AdReadiness.isInitialized = true
            }
        }

        @JvmStatic
        fun loadAdInterstitial(config: RjAdInterstitialConfig?): RjAdInterstitial? {
            // Returns null until init has run and AdReadiness.isReady is true; callers must handle
            // a null result.
            if (!(AdReadiness.isInitialized && AdReadiness.isReady)) {
                return null
            }
            val interstitial = InterstitialAd()
            // With a null config, an empty InterstitialAd is returned, with no callback and no
            // load started.
            if (config != null) {
                interstitial.config = config
                interstitial.adInterstitial = interstitial
                interstitial.callback = config.callback
                interstitial.adCode = AdCodeUtil.getAdCode(config.adPosition)
                interstitial.logEvent(-1, null, 1, null)
                // The ad id is checked before the position, so a bad id reports 1004 even when the
                // position is also invalid.
                if (!AdUtils.isValidAdId(config.adId)) {
                    interstitial.log(-1, "-\u5931\u8d25" + ErrorMessages.messages[1004] + "-" + config.adPosition)
                    interstitial.callback?.onAdFail(1004)
                } else if (config.adPosition <= 0) {
                    interstitial.log(-1, "-\u5931\u8d25" + ErrorMessages.messages[1002] + "-" + config.adPosition)
                    interstitial.callback?.onAdFail(1002)
                } else {
                    // Only a request that passes validation is cached and counted, so failed
                    // requests leave the preference counters unchanged.
                    AdCache.put(config.adId, interstitial)
                    val position = config.adPosition
                    // count total and today's invocations for this position
                    val invokeTimesTotal = AdUtils.getPreference(
                        "preferences_interstitial",
                        "key_interstitial_invoke_times_total_" + position,
                        0
                    )
                    // Negative stored totals are clamped to 0 first, so a corrupt value of -5
                    // becomes a total of 1.
                    val newTotal = Math.max(invokeTimesTotal, 0) + 1
                    val oldValue = AdUtils.getPreference(
                        "preferences_interstitial",
                        "key_interstitial_invoke_times_today_" + position,
                        0L
                    )
                    // The stored long packs today's count with a timestamp; it is decoded,
                    // incremented, then re-encoded with the current time.
                    val todayTimes = AdUtils.decodeTodayCount(oldValue) + 1
                    val editor = AdUtils.getEditor("preferences_interstitial")
                    if (editor != null) {
                        editor.putInt("key_interstitial_invoke_times_total_" + position, newTotal)
                        editor.putLong(
                            "key_interstitial_invoke_times_today_" + position,
                            AdUtils.encodeTodayCount(todayTimes, System.currentTimeMillis())
                        )
                        // commit writes synchronously, so the counters are persisted before the
                        // loader starts.
                        editor.commit()
                    }
                    val loader = FeedAdLoader(interstitial.adCode, config, interstitial)
                    interstitial.loader = loader
                    loader.load(true)
                }
            }
            return interstitial
        }

        @JvmStatic
        fun setJallaLorCallback(callback: RjJallaLorCallback?) {
            JallaLorManager.lockCallback = callback
        }

        @JvmStatic
        fun showAdFeed(config: RjAdFeedConfig?) {
            if (!(AdReadiness.isInitialized && AdReadiness.isReady)) {
                return
            }
            // A null config is passed on to FeedAdController unchecked.
            FeedAdController().showAd(config)
        }

        @JvmStatic
        fun showAdInteractive(config: RjAdInteractiveConfig?) {
            if (!(AdReadiness.isInitialized && AdReadiness.isReady)) {
                return
            }
            val manager = InteractiveAdManager
            if (config != null) {
                val position = config.adPosition
                val callback = config.callback
                // The position is checked before the container, so 1002 wins over 1001 when both
                // are wrong.
                if (position <= 0) {
                    manager.onFail(1002, position)
                    callback?.onAdFail(1002)
                } else {
                    val container = config.container
                    if (container == null) {
                        manager.onFail(1001, position)
                        callback?.onAdFail(1001)
                    } else {
                        manager.log("-\u8bf7\u6c42-" + position)
                        val service = AdApi.service()
                        val appKey = SdkParams.appKey
                        val params = manager.buildParams(position)
                        // The request is asynchronous; the result and any failure reach the caller
                        // through InteractiveAdLoader.
                        service.requestAd(
                            appKey, position, params,
                            ApiService.host.url + "?c=Adver&m=InteractiveAdver"
                        ).enqueue(InteractiveAdLoader(position, callback, config, container))
                    }
                }
            }
        }

        @JvmStatic
        fun showAdSplash(config: RjAdSplashConfig?) {
            // Splash skips the readiness guard the other entry points use; it waits on
            // SplashReadyWaiter for up to 3000 ms instead, and the result is delivered on the main
            // thread.
            val state = SplashState()
            io.reactivex.a.a(SplashReadyWaiter).f(3000L, TimeUnit.MILLISECONDS).b(Schedulers.d())
                .a(AndroidSchedulers.mainThread()).a(SplashLoadTask(state, config), SplashErrorHandler(config))
        }

        @JvmStatic
        fun showRewardVideo(config: RjAdVideoConfig?) {
            if (!(AdReadiness.isInitialized && AdReadiness.isReady)) {
                return
            }
            RewardVideoManager.showVideo(config)
        }
    }
}
