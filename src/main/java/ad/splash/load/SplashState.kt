/*
 * Holds the mutable state of one splash run, plus companion helpers that the loader calls. These
 * helpers log events, queue statistic records on a thread pool and build the next ad from the
 * strategy list, and each takes the state explicitly.
 */
package ad.splash.load

import ad.base.util.AdCodeUtil
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.ad.splash.AdBase
import app.ad.splash.QqSplashAd
import app.ad.splash.SplashAd
import app.ad.splash.TtSplashAd
import app.ad.splash.listener.AdEventListener
import app.ads.util.StatisticLogger
import app.ads.util.task.ThreadPool2
import app.report.EventInsertTask
import com.rj.adsdk.entity.AdStrategy

/**
 * 开屏广告加载状态。
 *
 * 封装加载流程中的可变状态与辅助方法，供加载器使用。
 */
internal class SplashState {

    /**
     * Cursor into the ad list; createAd post-increments it on every call, even when the index is
     * out of range.
     */
    @JvmField var nextIndex = 0

    /**
     * Set by the loader's timeout; once true, most ad events are no longer reported.
     */
    @JvmField var expired = false

    /**
     * These make the run-level request record and the click statistic go out only once per run.
     */
    var requestReported = false
    var clickReported = false
    @JvmField var placementId: String? = null
    @JvmField var adRuleId = 0
    @JvmField var strategyId = 0

    /** 尚无广告成功且所有失败均为可重试错误 */
    @Volatile var retryable = true

    /** 标记是否发生过失败或超时 */
    @Volatile var failed = false

    fun logMessage(msg: String) {
        StatisticLogger.instance.logEvent("开屏${AdCodeUtil.label(-1)}$msg")
    }

    companion object {

        /**
         * Accepts source codes 1, 2 and 5, the ones createAd maps to ad classes; the state
         * argument is not used.
         */
        fun isSupportedSource(state: SplashState, source: Int): Boolean =
            source == 1 || source == 2 || source == 5

        fun logEvent(state: SplashState, eventName: String, statId: Int, suffix: String) {
            StatisticLogger.instance.logEvent(eventName + AdCodeUtil.label(statId) + suffix)
        }

        fun reportStat(
            state: SplashState,
            statId: Int,
            extStr: String?,
            event: Int,
            adType: String?
        ) {
            // The ids are read when the task is built, so each record carries the values current
            // at the call; the insert itself runs on ThreadPool2.
            ThreadPool2.executor.execute(
                EventInsertTask(
                    state.placementId, state.strategyId, state.adRuleId,
                    statId, extStr, event, adType
                )
            )
        }

        /**
         * 取下一个广告条目并创建、加载广告实例。
         *
         * @return 创建的 [AdBase] 实例，索引越界时返回 null
         */
        fun createAd(
            state: SplashState,
            activity: Activity,
            container: ViewGroup,
            skipView: View,
            position: Int,
            adItems: List<AdStrategy.AdItem>,
            listener: AdEventListener
        ): AdBase? {
            // E.g. with two items, successive calls return items 0 and 1 and then null, while
            // nextIndex keeps growing.
            val index = state.nextIndex++
            if (index < 0 || adItems.size <= index) return null
            val adItem = adItems[index]

            val adInstance: AdBase = when (adItem.adSource) {
                1 -> TtSplashAd()
                2 -> QqSplashAd()
                5 -> SplashAd()
                else -> TtSplashAd()
            }

            val placementId = state.placementId
            val adId = adItem.adId
            // Per-entry timeout handed to the ad, separate from the loader's total timeout.
            val timeout = adItem.timeout.toInt()
            // The listener is set before show, so events raised while loading reach it.
            adInstance.listener = listener
            adInstance.adId = adId
            adInstance.show(activity, container, skipView, position, placementId, adId, timeout)
            return adInstance
        }
    }
}
