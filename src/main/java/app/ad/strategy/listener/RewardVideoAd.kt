/*
 * Runs one rewarded-video ad session. RewardVideoManager.load creates a single RewardVideoAd,
 * checks the activity and ad position, shows a loading dialog and hands the session to
 * StrategyListener. loadFromStrategy then walks the strategy's ad list one item at a time, picking
 * a loader class by the item's adSource. The shared eventListener receives every loader callback:
 * it logs statistics, queues report events on a thread pool and forwards to the caller's callback.
 * A failed item moves on to the next one, and when the list runs out handleFailure either shows a
 * retry dialog or reports the failure. The manager's loading, current and config fields are state
 * shared with the four dialog listeners, which read and clear them.
 */
package app.ad.strategy.listener

import ad.dialog.LoadingDialog
import ad.dialog.ReloadDialog
import ad.base.util.AdCodeUtil
import ad.tracking.AdStrategyLoader
import ad.video.AdLoader
import ad.video.SourceFourAdLoader
import ad.video.SourceOneAdLoader
import ad.video.SourceTwoAdLoader
import ad.video.VideoAd
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import app.ad.event.AdEventListener
import app.ads.util.StatisticLogger
import app.ads.util.task.ThreadPool2
import app.lifecycle.ActivityTracker
import app.receiver.PackageChangeReceiver
import app.report.ErrorMessages
import app.report.EventInsertTask
import app.util.AdUtils
import com.rj.adsdk.R
import com.rj.adsdk.advideo.callback.RjAdVideoCallback
import com.rj.adsdk.advideo.config.RjAdVideoConfig
import com.rj.adsdk.entity.AdStrategy
import com.rj.app.AppContext

class RewardVideoAd {
    companion object {

        /**
         * Starts the loader for the next non-null item. adSource 2, 1, 3 and 4 map to their own
         * loaders, and any other value or a null item falls back to SourceOneAdLoader. The loader
         * is stored so that later callbacks can show or release it, and nothing happens once the
         * session is finished.
         */
        @JvmStatic
        fun loadFromStrategy(video: RewardVideoAd) {
            if (video.finished) return
            val adItem = video.selectNextAdItem()
            val adLoader: AdLoader = when (adItem?.adSource) {
                2 -> SourceTwoAdLoader()
                1 -> SourceOneAdLoader()
                3 -> VideoAd()
                4 -> SourceFourAdLoader()
                else -> SourceOneAdLoader()
            }
            video.adLoader = adLoader
            adLoader.load(video.activity, adItem, video.eventListener)
        }

        /**
         * Callers can pass only a code. clearVideo defaults to true, which takes the branch of
         * handleFailure that may show the retry dialog.
         */
        private fun handleFailureWithDefaults(
            video: RewardVideoAd,
            failCode: Int,
            displayMessage: String? = null,
            clearVideo: Boolean = true
        ) {
            video.handleFailure(failCode, displayMessage, clearVideo)
        }

        private fun reportEventWithFlag(
            video: RewardVideoAd,
            code: Int,
            message: String? = null,
            event: Int,
            extra: String? = null
        ) {
            video.reportEvent(code, message, event, extra)
        }
    }

    var adPosKey: String? = null

    val defaultEvent = "激励视频"

    /**
     * Index of the next item to try. selectNextAdItem post-increments it, so after a pick it
     * points one past the item in use, and the failure handler compares it with the list size.
     */
    var adIndex: Int = 0
    @JvmField
    var adStrategy: AdStrategy? = null
    var adLoader: AdLoader? = null

    /**
     * Set on the first reportSuccess, so the session-wide request event with code -1 is sent only
     * once.
     */
    var requestFailed = false
    /**
     * Set by any item failure and by the timeout. Together with canRetry, it decides whether
     * handleFailure logs the all-empty event.
     */
    @Volatile
    var reachedEnd = false
    /**
     * Starts true and only ever turns false: a non-retryable failure code or a successful load
     * with a code other than 4 clears it for the rest of the session.
     */
    @Volatile
    var canRetry = true

    var clicked = false
    /**
     * Once true, most listener callbacks return early and loadFromStrategy does nothing.
     */
    @Volatile
    var finished = false

    var activity: Activity? = null

    var adPos: Int = 0
    var loadingDialog: LoadingDialog? = null
    var callback: RjAdVideoCallback? = null

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread; cancelTimeout
     * nulls this field and timeoutTask.
     */
    @JvmField
    var timeoutHandler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Marks the session finished so that later loader callbacks are ignored. It then fails with
     * code 1009; because reachedEnd becomes true, the all-empty event is also logged if canRetry
     * still holds.
     */
    @JvmField
    var timeoutTask: Runnable? = Runnable {
        finished = true
        if (!reachedEnd) {
            reachedEnd = true
        }
        handleFailureWithDefaults(this, 1009, ErrorMessages.messages[1009])
    }

    /**
     * One listener object is handed to every loader in turn, so all callbacks for this session
     * land here.
     */
    val eventListener = object : AdEventListener {
        override fun reportStart(adPosition: Int, failMessage: String?) {
            logStatistic(adPosition, "-开始下载")
        }

        // Releases the failed loader and tries the next item while adIndex is below the list size;
        // otherwise the whole session fails with this code. Example: a list of 3 with adIndex 3
        // goes straight to handleFailure.
        override fun reportFailureWithCode(adPosition: Int, message: String?, failCode: Int, failMessage: String?) {
            if (finished) return
            reachedEnd = true
            logStatistic(adPosition, "-失败${failMessage}")
            // The AND keeps canRetry false once any earlier code was non-retryable.
            canRetry = canRetry && AdCodeUtil.isRetryable(failCode)
            adLoader?.release()
            if (adIndex < AdUtils.safeSize(adStrategy?.adList)) {
                loadFromStrategy(this@RewardVideoAd)
            } else {
                handleFailureWithDefaults(this@RewardVideoAd, failCode)
            }
        }

        override fun reportFailureWithMessage(adPosition: Int, message: String?, failMessage: String?) {
            if (finished) return
            logStatistic(adPosition, "-点击")
            // Event 8 is reported only for the first click, and release resets the flag; the
            // caller's onAdClick still fires on every click.
            if (!clicked) {
                clicked = true
                reportEvent(adPosition, message, 8, failMessage)
            }
            callback?.onAdClick()
        }

        override fun reportEndWithMessage(adPosition: Int, message: String?, failMessage: String?) {
            logStatistic(adPosition, "-曝光")
            reportEvent(adPosition, message, 7, null)
        }

        override fun reportFailure(adPosition: Int, failMessage: String?) {
            if (finished) return
            logStatistic(adPosition, "-跳过")
        }

        override fun reportStartWithMessage(adPosition: Int, message: String?, failMessage: String?) {
            if (finished) return
            // Any throwable from dismissing is ignored so that the show is still logged, reported
            // as event 6 and passed to the callback.
            try {
                loadingDialog?.dialog?.dismiss()
            } catch (_: Throwable) {
            }
            logStatistic(adPosition, "-展示")
            reportEvent(adPosition, message, 6, failMessage)
            callback?.onVideoPlay()
        }

        override fun reportEnd(adPosition: Int, failMessage: String?) {
            if (finished) return
            logStatistic(adPosition, "-完成")
            callback?.onVideoFinish()
        }

        // A true flag keeps the session and shows the short-video retry dialog, whose listeners
        // either reload or end it. A false flag closes the ad and clears all manager state.
        override fun reportSuccessWithFlag(successCode: Int, successMessage: String?, flag: Boolean) {
            if (finished) return
            logStatistic(successCode, "-关闭")
            if (flag) {
                val dialog = ReloadDialog(RewardVideoManager.config?.activity)
                dialog.icon = AppContext.application?.getDrawable(R.drawable.rjad_dialog_video_duration_limit)
                if ("您未完成视频观看，请重新观看".isNotEmpty()) {
                    dialog.defaultMessage = "您未完成视频观看，请重新观看"
                }
                dialog.gravity = Gravity.CENTER
                if ("重新观看".isNotEmpty()) {
                    dialog.confirmText = "重新观看"
                }
                dialog.confirmListener = ShortVideoClickListener()
                dialog.closeListener = ShortVideoCloseListener()
                try {
                    dialog.dialog?.show()
                } catch (_: Throwable) {
                }
                // Logs through the manager's current session and reports dialog type 2; the
                // load-failure dialog uses type 1.
                RewardVideoManager.current?.logStatistic(-1, "-重试弹窗-视频过短-展示")
                RewardVideoManager.config?.callback?.onReloadDialogShow(2)
            } else {
                callback?.onAdClosed()
                RewardVideoManager.loading = false
                RewardVideoManager.config = null
                RewardVideoManager.current?.release()
                RewardVideoManager.current = null
            }
        }

        // Called when an ad is ready. The timeout is cancelled before the finished check, so it is
        // cleared even for an ignored result. Code 4 skips disabling retry, the success log and
        // event 5, but the ad is still shown and onAdLoad is still called.
        override fun reportSuccessWithCode(successCode: Int, successMessage: String?, closeFlag: Int, extraMessage: String?) {
            cancelTimeout()
            if (finished) return
            if (successCode != 4) {
                canRetry = false
                // Example: closeFlag 0 adds no suffix, while closeFlag 2 appends "-2" to the
                // success title.
                logStatistic(successCode, "-成功${if (closeFlag != 0) "-$closeFlag" else ""}")
                reportEvent(successCode, successMessage, 5, extraMessage)
            }
            adLoader?.show(activity)
            callback?.onAdLoad()
        }

        // Has no finished check. It passes the install data on with the strategy's statistic
        // event, or defaultEvent when the strategy has none.
        override fun reportSuccessWithMessage(source: Int, message: String?, extraMessage: String?) {
            logStatistic(source, "-下载完成")
            PackageChangeReceiver.reporter.reportInstall(
                adPos,
                source,
                message,
                extraMessage,
                adStrategy?.statisticEvent ?: defaultEvent
            )
        }

        // On the first request, event 4 is sent twice, first with code -1 as a session marker and
        // then for the source. Later requests report only the source.
        override fun reportSuccess(source: Int, message: String?) {
            if (!requestFailed) {
                requestFailed = true
                logStatistic(-1, "-请求")
                reportEventWithFlag(this@RewardVideoAd, -1, null, 4)
            }
            logStatistic(source, "-请求")
            reportEventWithFlag(this@RewardVideoAd, source, message, 4)
        }
    }

    /**
     * Process-wide holder for the one active session. Since load returns while current is set, any
     * path that ends a session must null current before the next load.
     */
    object RewardVideoManager : ActivityTracker.ActivityListener {
        var loading: Boolean = false
        var current: RewardVideoAd? = null
        var config: RjAdVideoConfig? = null

        /**
         * Release runs before current is dropped, so the session's dialog, loader and timeout are
         * freed.
         */
        fun reset() {
            loading = false
            config = null
            current?.release()
            current = null
        }

        override fun onResumed() {
        }

        override fun onPaused() {
        }

        /**
         * Destruction of the activity registered in load drops the whole session.
         */
        override fun onDestroyed() {
            reset()
        }

        /**
         * Event 1 is reported before validation, so starts that fail the activity or position
         * checks are still counted. adPosKey is derived from adPos before those checks.
         */
        fun load(config: RjAdVideoConfig?) {
            if (current != null) return
            this.config = config
            ActivityTracker.addListener(config?.activity, this)
            current = RewardVideoAd()
            config?.let { cfg ->
                current?.apply {
                    val callback = cfg.callback
                    adPos = cfg.adPos
                    adPosKey = AdCodeUtil.buildKey(adPos)
                    reportEvent(-1, null, 1, null)
                    // The early returns clear the failed session from the manager before
                    // reporting the failure.
                    if (!AdUtils.isActivityAlive(cfg.activity)) {
                        logStatistic(-1, "-失败${ErrorMessages.messages[1004]}-$cfg.mAdPos")
                        RewardVideoManager.reset()
                        callback?.onAdFail(1004)
                        return
                    }
                    // Zero or negative positions fail with 1002 after the manager is reset.
                    if (adPos <= 0) {
                        logStatistic(-1, "-失败${ErrorMessages.messages[1002]}-$cfg.mAdPos")
                        RewardVideoManager.reset()
                        callback?.onAdFail(1002)
                        return
                    }

                    activity = cfg.activity
                    adStrategy = cfg.strategy
                    this.callback = callback

                    // The loading dialog is shown only for a live activity. It is dismissed when
                    // the ad starts showing, on failure, and in release.
                    if (AdUtils.isActivityAlive(activity)) {
                        if (loadingDialog == null) {
                            loadingDialog = LoadingDialog(activity)
                        }
                        loadingDialog?.dialog?.let { d ->
                            try {
                                d.show()
                            } catch (_: Throwable) {
                            }
                        }
                    }
                    // Loading goes on in StrategyListener, which is given this session.
                    AdStrategyLoader.loadStrategy(adPosKey, adPos, StrategyListener(this))
                }
            }
        }
    }

    /**
     * Frees the dialog, loader, activity and callback. finished, canRetry, reachedEnd and adIndex
     * are left as they are, and the retry listeners create a fresh session through load instead of
     * reusing this one.
     */
    fun release() {
        cancelTimeout()
        adStrategy = null
        try {
            loadingDialog?.dialog?.dismiss()
        } catch (_: Throwable) {
        }
        loadingDialog = null

        activity = null

        callback = null

        adLoader?.release()
        adLoader = null

        clicked = false
    }

    /**
     * With clearVideo set and loading false, it sets loading and shows the network-error retry
     * dialog, keeping current and config for the retry listener. Example: the first failure shows
     * the dialog, the user retries, load builds a new session, and if that also fails loading is
     * already true, so onAdFail goes to the config callback and all state is cleared.
     */
    fun handleFailure(failCode: Int, displayMessage: String?, clearVideo: Boolean) {
        cancelTimeout()
        try {
            loadingDialog?.dialog?.dismiss()
        } catch (_: Throwable) {
        }
        if (!displayMessage.isNullOrBlank()) {
            logStatistic(-1, "-失败${displayMessage}")
        }
        // The all-empty event needs at least one failed item or the timeout, no non-retryable code
        // and no successful load.
        if (canRetry && reachedEnd) {
            logStatistic(-1, "-失败-全部无数据")
            reportEvent(-1, null, 9, null)
        }
        if (clearVideo) {
            if (RewardVideoManager.loading) {
                RewardVideoManager.config?.callback?.onAdFail(failCode)
                RewardVideoManager.loading = false
                RewardVideoManager.config = null
                RewardVideoManager.current?.release()
                RewardVideoManager.current = null
            } else {
                RewardVideoManager.loading = true
                val dialog = ReloadDialog(RewardVideoManager.config?.activity)
                dialog.icon = AppContext.application?.getDrawable(R.drawable.rjad_dialog_net_error)
                if ("网络异常，请点击重试".isNotEmpty()) {
                    dialog.defaultMessage = "网络异常，请点击重试"
                }
                dialog.gravity = Gravity.CENTER
                if ("点击重试".isNotEmpty()) {
                    dialog.confirmText = "点击重试"
                }
                dialog.confirmListener = LoadFailClickListener()
                dialog.closeListener = LoadFailCloseListener()
                try {
                    dialog.dialog?.show()
                } catch (_: Throwable) {
                }
                RewardVideoManager.current?.logStatistic(-1, "-重试弹窗-加载失败-展示")
                RewardVideoManager.config?.callback?.onReloadDialogShow(1)
            }
        } else {
            // With clearVideo false, the failure goes to this session's callback rather than the
            // config's, and the session ends without a retry dialog.
            callback?.onAdFail(failCode)
            RewardVideoManager.loading = false
            RewardVideoManager.config = null
            RewardVideoManager.current?.release()
            RewardVideoManager.current = null
        }
    }

    /**
     * Queued on a background pool so the caller does not wait; the rule id is 0 when there is no
     * strategy.
     */
    fun reportEvent(code: Int, message: String?, event: Int, errorMsg: String?) {
        ThreadPool2.executor.execute(
            EventInsertTask(
                adPosKey,
                adPos,
                adStrategy?.adRuleId ?: 0,
                code,
                message,
                event,
                errorMsg
            )
        )
    }

    /**
     * A blank statistic event counts as absent. Example: with no strategy, adPos 5 and a given
     * code, the label is defaultEvent, then sourceName(code), then the title, then "-5". With a
     * strategy event, the position suffix is dropped.
     */
    fun logStatistic(code: Int, title: String) {
        val event = adStrategy?.statisticEvent?.ifBlank { null }
        StatisticLogger.instance.logEvent(
            if (event == null) {
                defaultEvent + AdCodeUtil.sourceName(code) + title + "-" + adPos
            } else {
                event + AdCodeUtil.sourceName(code) + title
            }
        )
    }

    /**
     * Returns null without moving adIndex for a null or empty list. Null entries are skipped
     * recursively. Example: for [null, A] from index 0, null is read, the index becomes 1, which
     * is below 2, so it recurses and returns A with the index at 2.
     */
    fun selectNextAdItem(): AdStrategy.AdItem? {
        val adList = adStrategy?.adList
        if (adList.isNullOrEmpty()) return null
        val adItem = AdUtils.safeGet(adList, adIndex++)
        if (adItem == null && adIndex < AdUtils.safeSize(adList)) {
            return selectNextAdItem()
        }
        return adItem
    }

    /**
     * After the first call both fields are null, so later calls do nothing.
     */
    fun cancelTimeout() {
        timeoutHandler?.removeCallbacks(timeoutTask)
        timeoutTask = null
        timeoutHandler = null
    }
}
