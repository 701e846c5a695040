/*
 * Loads and shows a Baidu reward video, reporting with source code 4. load checks its inputs,
 * builds a RewardVideoAd whose callbacks turn SDK events into listener reports, and starts the
 * download. Readiness comes through onVideoDownloadSuccess into onAdLoad, and errors come through
 * fetchAdFail. show records showTime so that onAdClose can judge whether the video closed within
 * its length limit. Each callback returns early once the timeout has fired.
 */
package ad.video

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import app.ad.event.AdEventListener
import app.ads.util.task.ThreadPool2
import app.report.ErrorMessages
import com.baidu.mobads.rewardvideo.RewardVideoAd
import com.rj.adsdk.entity.AdStrategy.AdItem

/**
 * 题目:百度
 */
internal class SourceFourAdLoader : AdLoader() {
    var rewardVideoAd: RewardVideoAd? = null
    var adId: String? = null

    override fun load(context: Context?, item: AdItem?, listener: AdEventListener?) {
        super.load(context, item, listener)
        // Only the invalid-input cases fall through to fetchAdFail below: 1003 for no context,
        // 1007 for no item and 1008 for a blank id. The else branch returns from load itself after
        // the try or catch, so a thrown error reports 403 only once.
        val error = when {
            context == null -> 1003
            item == null -> 1007
            else -> {
                adId = item.adId
                if (adId.isNullOrBlank()) 1008 else return try {
                    rewardVideoAd = RewardVideoAd(context, adId, object : RewardVideoAd.RewardVideoAdListener {
                        override fun onAdFailed(reason: String?) {
                            if (timedOut) return
                            // Failure reporting moves onto the main thread (it may show the retry
                            // dialog) instead of running on the SDK's callback thread.
                            ThreadPool2.mainExecutor.execute { fetchAdFail(401, reason) }
                        }

                        override fun onAdShow() {
                            if (timedOut) return
                            // listener here is the parameter of load, which reset does not clear;
                            // only the timedOut check silences it.
                            listener?.reportStartWithMessage(4, adId, "")
                        }

                        override fun onAdClick() {
                            if (timedOut) return
                            listener?.reportFailureWithMessage(4, adId, "")
                        }

                        override fun onVideoDownloadSuccess() {
                            if (timedOut) return
                            this@SourceFourAdLoader.listener?.reportSuccess(4, adId)
                            onAdLoad()
                        }

                        override fun playCompletion() {
                            if (timedOut) return
                            listener?.reportEnd(4, adId)
                        }

                        override fun onAdClose(playScale: Float) {
                            if (timedOut) return
                            // Worked example: a videoDurationLimit of 30 allows 30000 ms, so
                            // closing 25000 ms after show counts as completed and 31000 ms does
                            // not. If show never ran, showTime is 0 and the gap is the whole
                            // uptime.
                            val completed = SystemClock.elapsedRealtime() - showTime <= item.videoDurationLimit * 1000L
                            listener?.reportSuccessWithFlag(4, adId, completed)
                        }

                        override fun onVideoDownloadFailed() {
                            if (timedOut) return
                        }
                    }, true)
                    // Load is reported as done from onVideoDownloadSuccess once the SDK has the video.
                    rewardVideoAd!!.load()
                } catch (t: Throwable) {
                    fetchAdFail(403)
                }
            }
        }
        fetchAdFail(error)
    }

    override fun show(activity: Activity?) {
        showTime = SystemClock.elapsedRealtime()
        try {
            rewardVideoAd?.show()
        } catch (t: Throwable) {
            fetchAdFail(403)
        }
    }

    override fun onAdLoad(code: Int) {
        if (!timedOut) {/*当回调正常执行时，取消超时检测任务*/release()}
        listener?.reportSuccessWithCode(4, adId, 0, "")
    }

    override fun fetchAdFail(errorCode: Int, errorMsg: String?) {
        if (!timedOut) {/*当回调正常执行时，取消超时检测任务*/release()}
        // The SDK reason is appended only when both parts are non-blank. A code missing from
        // ErrorMessages sends a null message and drops the reason.
        var msg = ErrorMessages.messages[errorCode]
        if (!msg.isNullOrBlank() && !errorMsg.isNullOrBlank()) {
            msg = msg!! + errorMsg
        }
        listener?.reportFailureWithCode(4, adId, errorCode, msg)
    }

    override fun reset() {
        super.reset()
        rewardVideoAd = null
        adId = null
    }
}
