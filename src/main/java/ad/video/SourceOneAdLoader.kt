/*
 * Drives a reward video from the bytedance TTAdSdk, reporting with source code 1. The init block
 * obtains the TTAdNative once. load validates its inputs, builds an AdSlot and hands a
 * ToutiaoLoadListener to loadRewardVideoAd. That listener keeps the returned TTRewardVideoAd,
 * attaches a ToutiaoInteractionListener for playback events and calls onAdLoad, and show later
 * plays the stored ad. Every SDK callback stops once timedOut is set.
 */
package ad.video

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import app.ad.event.AdEventListener
import app.ads.util.task.ThreadPool2
import app.report.ErrorMessages
import com.rj.app.AppContext
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.rj.adsdk.entity.AdStrategy.AdItem

/**
 * 题目:头条
 */
internal class SourceOneAdLoader : AdLoader() {
    var adNative: TTAdNative? = null
    var rewardVideoAd: TTRewardVideoAd? = null
    var adId: String? = null

    /**
     * adNative stays null when the SDK is not initialised or throws, and load then reports 107.
     * init does not run again, so after reset nulls adNative, every load on this instance reports
     * 107.
     */
    init {
        try {
            val isInitSuccess = TTAdSdk.isInitSuccess()
            val manager = if (isInitSuccess) TTAdSdk.getAdManager() else null
            adNative = manager?.createAdNative(AppContext.context)
        } catch (t: Throwable) {
        }
    }

    override fun load(context: Context?, item: AdItem?, listener: AdEventListener?) {
        super.load(context, item, listener)
        try {
            when {
                context == null -> {
                    fetchAdFail(1003)
                    return
                }
                item == null -> {
                    fetchAdFail(1007)
                    return
                }
                else -> {
                    if (item.adId.isNullOrBlank()) {
                        fetchAdFail(1008)
                        return
                    }
                    this.adId = item.adId
                }
            }
            // The slot requests the stored adId with a fixed 100x100 express size and orientation
            // value 1.
            val adSlot: AdSlot = AdSlot.Builder()
                    .setCodeId(adId)
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(100f, 100f)
                    .setOrientation(1)
                    .build()
            if (adNative != null) {
                adNative!!.loadRewardVideoAd(adSlot, ToutiaoLoadListener(listener, item))
            } else {
                fetchAdFail(107)
            }
            // This runs once the request step is done, on both branches of the check above. The
            // loaded result arrives later through onRewardVideoAdLoad.
            this.listener?.reportSuccess(1, adId)
        } catch (t: Throwable) {
            fetchAdFail(103)
        }
    }

    override fun show(activity: Activity?) {
        showTime = SystemClock.elapsedRealtime()
        try {
            // The try covers only handing the task to ThreadPool2.executor, so an exception thrown
            // by showRewardVideoAd inside the task does not reach fetchAdFail(103). Nothing plays
            // if no ad has loaded.
            ThreadPool2.executor.execute {
                if (rewardVideoAd != null) rewardVideoAd!!.showRewardVideoAd(activity)
            }
        } catch (t: Throwable) {
            fetchAdFail(103)
        }
    }

    /**
     * Receives load results. Its listener is the one passed to load, so reports made here and by
     * the inner interaction listener still go to that listener after reset clears the field.
     */
    inner class ToutiaoLoadListener(val listener: AdEventListener?,
                                    val item: AdItem) : TTAdNative.RewardVideoAdListener {

        override fun onError(code: Int, msg: String?) {
            if (timedOut) return
            // Example: SDK code 40 gives fetchAdFail(101, "-40"), so the reported message is the
            // text for 101 followed by -40.
            fetchAdFail(101, "-$code")
        }

        override fun onRewardVideoAdLoad(ttRewardVideoAd: TTRewardVideoAd?) {
            if (timedOut) return
            rewardVideoAd = ttRewardVideoAd
            rewardVideoAd?.setRewardAdInteractionListener(ToutiaoInteractionListener())
            this@SourceOneAdLoader.onAdLoad()
        }

        override fun onRewardVideoCached() {
            if (timedOut) return
        }

        inner class ToutiaoInteractionListener : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                if (timedOut) return
                listener?.reportStartWithMessage(1, adId, null)
            }

            override fun onAdVideoBarClick() {
                if (timedOut) return
                listener?.reportFailureWithMessage(1, adId, null)
            }

            override fun onAdClose() {
                if (timedOut) return
                // completed is true when the ad closes within videoDurationLimit seconds of show;
                // a limit of 15 allows 15000 ms.
                val completed = SystemClock.elapsedRealtime() - showTime <= item.videoDurationLimit * 1000L
                listener?.reportSuccessWithFlag(1, adId, completed)
            }

            override fun onVideoComplete() {
                if (timedOut) return
                listener?.reportEnd(1, adId)
            }

            override fun onVideoError() {
                if (timedOut) return
                fetchAdFail(105)
            }

            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?) {
                if (timedOut) return
            }

            override fun onSkippedVideo() {
                if (timedOut) return
                listener?.reportFailure(1, adId)
            }
        }
    }

    override fun onAdLoad(code: Int) {
        if (!timedOut) {/*当回调正常执行时，取消超时检测任务*/release()}
        listener?.reportSuccessWithCode(1, adId, code, null)
    }

    override fun fetchAdFail(errorCode: Int, errorMsg: String?) {/*当回调正常执行时，取消超时检测任务*/
        if (!timedOut) {release()}
        var msg = ErrorMessages.messages[errorCode]
        if (!msg.isNullOrBlank() && !errorMsg.isNullOrBlank()) {
            msg = msg!! + errorMsg
        }
        listener?.reportFailureWithCode(1, adId, errorCode, msg)
    }

    override fun reset() {
        super.reset()
        adNative = null
        rewardVideoAd = null
    }

}
