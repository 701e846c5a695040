/*
 * Drives a reward video from the com.qq.e RewardVideoAD SDK, reporting with source code 2. load
 * validates its inputs, builds the ad with a callback object and calls loadAD. onADLoad gathers
 * price data into ecpmJson before onAdLoad reports success, and that JSON also goes with the later
 * show, expose and click reports. show plays the ad only while it is unshown and unexpired, and
 * fetchAdFail turns codes into messages.
 */
package ad.video

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import app.ad.event.AdEventListener
import app.report.ErrorMessages
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import com.rj.adsdk.entity.AdStrategy.AdItem
import org.json.JSONObject

/**
 * 题目:优量汇
 */
internal class SourceTwoAdLoader : AdLoader() {
    var rewardVideoAd: RewardVideoAD? = null
    var adId: String? = null
    var ecpmJson: String? = null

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
                item.adId.isNullOrBlank() -> {
                    fetchAdFail(1008)
                    return
                }
                else -> adId = item.adId
            }
            // listener inside this object is the parameter of load, not the field, so reset does
            // not stop these reports; only the timedOut checks do.
            rewardVideoAd = RewardVideoAD(context, adId, object : RewardVideoADListener {
                override fun onADLoad() {
                    if (timedOut) return
                    // ecpmJson must be built before onAdLoad, which passes it to
                    // reportSuccessWithCode.
                    buildEcpmInfo()
                    onAdLoad()
                }

                override fun onVideoCached() {
                    if (timedOut) return
                }

                override fun onADShow() {
                    if (timedOut) return
                    listener?.reportStartWithMessage(2, adId, ecpmJson)
                }

                override fun onADExpose() {
                    if (timedOut) return
                    listener?.reportEndWithMessage(2, adId, ecpmJson)
                }

                override fun onReward(map: Map<String, Any>?) {
                    if (timedOut) return
                }

                override fun onADClick() {
                    if (timedOut) return
                    listener?.reportFailureWithMessage(2, adId, ecpmJson)
                }

                override fun onVideoComplete() {
                    if (timedOut) return
                    listener?.reportEnd(2, adId)
                }

                override fun onADClose() {
                    if (timedOut) return
                    // completed compares the time since show with videoDurationLimit seconds; a
                    // limit of 20 allows 20000 ms.
                    val completed = SystemClock.elapsedRealtime() - showTime <= item.videoDurationLimit * 1000L
                    listener?.reportSuccessWithFlag(2, adId, completed)
                }

                override fun onError(error: AdError?) {
                    if (timedOut) return
                    // Example: errorCode 5 gives the text for 201 plus "-5", and a null error
                    // appends "-null".
                    fetchAdFail(201, "-" + error?.errorCode)
                }
            }, true)
            rewardVideoAd!!.loadAD()
            // Reached right after loadAD is issued; the loaded result comes later through
            // onADLoad.
            this.listener?.reportSuccess(2, adId)
        } catch (t: Throwable) {
            fetchAdFail(203)
        }
    }

    override fun show(activity: Activity?) {
        showTime = SystemClock.elapsedRealtime()
        try {
            // An ad that is null or already shown is skipped without any report. An unshown ad
            // past expireTimestamp, measured on the elapsedRealtime clock, reports 206 instead of
            // playing.
            if (rewardVideoAd != null && !rewardVideoAd!!.hasShown()) {
                if (SystemClock.elapsedRealtime() < (rewardVideoAd?.expireTimestamp ?: -1000L)) {
                    rewardVideoAd!!.showAD()
                } else {
                    fetchAdFail(206)
                }
            }
        } catch (t: Throwable) {
            fetchAdFail(203)
        }
    }

    override fun onAdLoad(code: Int) {
        if (!timedOut) {/*当回调正常执行时，取消超时检测任务*/release()}
        listener?.reportSuccessWithCode(2, adId, 0, ecpmJson)
    }

    override fun fetchAdFail(errorCode: Int, errorMsg: String?) {/*当回调正常执行时，取消超时检测任务*/
        if (!timedOut) {release()}
        var msg = ErrorMessages.messages[errorCode]
        if (!msg.isNullOrBlank() && !errorMsg.isNullOrBlank()) {
            msg = msg!! + errorMsg
        }
        listener?.reportFailureWithCode(2, adId, errorCode, msg)
    }

    /**
     * Each field is added only when present: ecpm only when above 0, strings only when non-blank
     * and exts only when non-empty. With nothing added, ecpmJson becomes null, and if anything
     * throws, ecpmJson keeps its previous value.
     */
    fun buildEcpmInfo() {
        try {
            val ecpmInfo = JSONObject()
            if (rewardVideoAd != null) {
                if (rewardVideoAd!!.ecpm > 0) {
                    ecpmInfo.put("ecpm", rewardVideoAd!!.ecpm)
                }
                val ecpmLevel = rewardVideoAd!!.ecpmLevel
                if (!ecpmLevel.isNullOrBlank()) {
                    ecpmInfo.put("ecpmLevel", ecpmLevel)
                }
                val adNetworkName = rewardVideoAd!!.adNetWorkName
                if (!adNetworkName.isNullOrBlank()) {
                    ecpmInfo.put("adNetWorkName", adNetworkName)
                }
                val exts = rewardVideoAd!!.exts
                if (exts != null && !exts.isEmpty()) {
                    ecpmInfo.put("exts", exts)
                }
            }
            ecpmJson = if (ecpmInfo.length() > 0) ecpmInfo.toString() else null
        } catch (t: Throwable) {
        }
    }

    override fun reset() {
        // ecpmJson and adId are left as they are. The next onADLoad rebuilds ecpmJson, and the
        // next valid load sets adId.
        super.reset()
        rewardVideoAd = null
    }
}
