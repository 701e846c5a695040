/*
 * Receives an ad strategy and runs one splash load with it. After checking the switch and
 * filtering the ad list to supported sources, it creates one ad at a time through
 * SplashState.createAd. Whenever an ad fails, it releases that ad and moves on to the next entry.
 * A shared SplashState carries the list cursor, the once-only report flags and the expired flag.
 * One main-looper Handler holds the total timeout, which is cancelled when an ad presents or the
 * run finally fails, and results reach the optional RjAdSplashCallback.
 */
package ad.splash.load

import ad.base.util.AdCodeUtil
import ad.tracking.AdStrategyLoader
import app.ad.splash.AdBase
import app.ad.splash.listener.AdEventListener
import app.receiver.PackageChangeReceiver
import app.report.ErrorMessages
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.rj.adsdk.adsplash.callback.RjAdSplashCallback
import com.rj.adsdk.adsplash.config.RjAdSplashConfig
import com.rj.adsdk.entity.AdStrategy

/**
 * 开屏广告加载调度器。
 *
 * 负责在策略回调到达后逐个尝试创建广告实例，
 * 并在当前实例报错时继续尝试后续实例。
 */
internal class SplashAdLoader(
    private val state: SplashState,
    private val config: RjAdSplashConfig,
    private val callback: RjAdSplashCallback?,
    private val activity: Activity,
    private val container: ViewGroup,
    private val skipView: View,
    private val position: Int
) : AdStrategyLoader.StrategyCallback<AdStrategy?> {

    override fun onResult(result: AdStrategy?) {
        // A null result falls back to the config's strategy; if both are null, the list check
        // below ends the run with 1006.
        val strategy = result ?: config.strategy
        state.adRuleId = strategy?.adRuleId ?: 0

        // Uses the strategy's statistic event name when it is not blank, else 开屏, and adds -热启动 on
        // hot start; e.g. a blank name on hot start gives 开屏-热启动.
        val eventPrefix = (strategy?.statisticEvent?.takeIf { it.isNotBlank() } ?: "开屏") +
                if (config.isHotStart) "-热启动" else ""

        // An adSwitch of -1 turns the placement off, so the run fails with 1005 before any ad is
        // created.
        if (strategy?.adSwitch == -1) {
            SplashState.logEvent(
                state, eventPrefix, -1,
                "-失败${ErrorMessages.messages[1005]}"
            )
            callback?.onAdFail(1005)
            return
        }

        // Null entries and sources rejected by isSupportedSource are dropped, so createAd only
        // sees entries it maps to an ad class.
        val adList = strategy?.adList
            ?.filterNotNull()
            ?.filter { SplashState.isSupportedSource(state, it.adSource) }

        if (adList.isNullOrEmpty()) {
            SplashState.logEvent(
                state, eventPrefix, -1,
                "-失败${ErrorMessages.messages[1006]}"
            )
            callback?.onAdFail(1006)
            return
        }

        // Used only for the total timeout; removing its callbacks is how presenting or final
        // failure cancels that timeout.
        val handler = Handler(Looper.getMainLooper())

        // The ad now loading; each failover replaces it, and the timeout runnable reads it.
        var currentAd: AdBase? = null

        // Declared before assignment because the listener inside calls createNext itself to fail
        // over. Each call builds a new listener for the next list entry and returns null once the
        // list is used up.
        lateinit var createNext: () -> AdBase?
        createNext = {
            SplashState.createAd(
                state, activity, container, skipView, position, adList,
                object : AdEventListener {

                    // ---- 展示 ----
                    override fun onPresent(statId: Int, adId: String?, source: String?) {
                        // The ad is on screen, so the pending total timeout is cancelled first.
                        handler.removeCallbacksAndMessages(null)
                        // Once the timeout has fired, late events from the ad are dropped rather
                        // than reported.
                        if (state.expired) return
                        SplashState.reportStat(state, statId, adId, 6, source)
                        SplashState.logEvent(state, eventPrefix, statId, "-展示")
                        callback?.onAdPresent()
                    }

                    // ---- 曝光 ----
                    override fun onExposure(statId: Int, adId: String?, source: String?) {
                        if (state.expired) return
                        SplashState.reportStat(state, statId, adId, 7, source)
                        SplashState.logEvent(state, eventPrefix, statId, "-曝光")
                        callback?.onAdExposure()
                    }

                    // ---- 倒计时 ----
                    override fun onTick(adId: Int, seconds: Int) {
                        if (state.expired) return
                        callback?.onAdTick(seconds)
                    }

                    // ---- 请求 ----
                    override fun onRequest(statId: Int, source: String?, adType: String?) {
                        if (state.expired) return
                        // The first request of the run also records one run-level request with
                        // statId -1 and no ext string; later ads only add their own record.
                        if (!state.requestReported) {
                            state.requestReported = true
                            SplashState.logEvent(state, eventPrefix, -1, "-请求")
                            SplashState.reportStat(state, -1, null, 4, adType)
                        }
                        SplashState.logEvent(state, eventPrefix, statId, "-请求")
                        SplashState.reportStat(state, statId, source, 4, adType)
                    }

                    // ---- 点击 ----
                    override fun onClick(statId: Int, adId: String?, source: String?) {
                        if (state.expired) return
                        // The click statistic goes out once per run; repeat clicks are only logged
                        // and passed on.
                        if (!state.clickReported) {
                            state.clickReported = true
                            SplashState.reportStat(state, statId, adId, 8, source)
                        }
                        SplashState.logEvent(state, eventPrefix, statId, "-点击")
                        callback?.onAdClick()
                    }

                    // ---- 成功 ----
                    override fun onSuccess(statId: Int, adId: String?, value: Int, source: String?) {
                        if (state.expired) return
                        // After any success, a later failure can no longer produce the all-no-data
                        // report.
                        state.retryable = false
                        // E.g. value 3 logs -成功-3, while -1 logs just -成功.
                        val suffix = if (value >= 0) "-成功-$value" else "-成功"
                        SplashState.logEvent(state, eventPrefix, statId, suffix)
                        SplashState.reportStat(state, statId, adId, 5, source)
                    }

                    // ---- 关闭 ----
                    override fun onClose(statId: Int) {
                        if (state.expired) return
                        SplashState.logEvent(state, eventPrefix, statId, "-关闭")
                        callback?.onAdClose()
                    }

                    // ---- 失败 ----
                    override fun onFail(statId: Int, errCode: Int, errMsg: String?) {
                        if (state.expired) return
                        state.failed = true
                        // Stays true only while every failure code is retryable per AdCodeUtil;
                        // one non-retryable code keeps it false for the rest of the run.
                        state.retryable = state.retryable && AdCodeUtil.isRetryable(errCode)
                        SplashState.logEvent(
                            state, eventPrefix, statId, "-失败$errMsg"
                        )
                        // Fail over: the failed ad is released and the next entry started; when
                        // none is left, the run fails with this ad's error code.
                        currentAd?.release()
                        currentAd = createNext()
                        if (currentAd == null) handleFail(errCode)
                    }

                    private fun handleFail(errCode: Int) {
                        // The all-no-data statistic (event 9) is sent only if no ad succeeded and
                        // every failure was retryable.
                        if (state.retryable && state.failed) {
                            SplashState.logEvent(state, eventPrefix, -1, "-失败-全部无数据")
                            SplashState.reportStat(state, -1, null, 9, null)
                        }
                        // Cancels the total timeout so it cannot fire after the run has already
                        // failed.
                        handler.removeCallbacksAndMessages(null)
                        callback?.onAdFail(errCode)
                    }

                    // ---- 下载 ----
                    override fun onDownloadStart(downloadId: Int, fileName: String?, appName: String?) {
                        SplashState.logEvent(state, eventPrefix, downloadId, "-开始下载")
                    }

                    override fun onDownloadFinish(downloadId: Int, fileName: String?, appName: String?) {
                        // Download events are not gated by expired, so installs are still reported
                        // after the timeout.
                        PackageChangeReceiver.reporter.reportInstall(
                            state.strategyId, downloadId, fileName, appName, eventPrefix
                        )
                        SplashState.logEvent(state, eventPrefix, downloadId, "-下载完成")
                    }

                    // Reached from the timeout runnable after expired is set, so unlike the other
                    // events it skips that check; it marks the run failed and ends it with 1009.
                    override fun onTimeout() {
                        if (!state.failed) state.failed = true
                        SplashState.logEvent(
                            state, eventPrefix, -1, "-失败${ErrorMessages.messages[1009]}"
                        )
                        handleFail(1009)
                    }
                }
            )
        }

        currentAd = createNext()

        // Fires totalTimeout ms after the first ad starts. strategy is non-null here because a
        // null strategy already returned with 1006. Setting expired first silences later ad
        // events; then the current ad's listener ends the run.
        handler.postDelayed(
            { state.expired = true; currentAd?.listener?.onTimeout() },
            strategy!!.totalTimeout.toLong()
        )
    }
}
