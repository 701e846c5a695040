/*
 * Shows a loaded feed ad as an interstitial inside a dialog and passes the SDK callbacks on to an
 * outside listener. showAd stores the ad view and a deferred show report, then hands off to the
 * parent controller. showAdInterstitial later builds an InterstitialDialog on the main executor
 * and sends that report only once the dialog has actually been shown. Callbacks are forwarded to
 * callback2. A click also dismisses the dialog, and a close runs reset, which releases the current
 * ad and clears the dialog and view so the next show starts fresh.
 */
package app.ad.format

import android.view.View
import app.ad.format.dialog.InterstitialDialog
import app.adfeed.FeedAdController
import app.ads.util.task.ThreadPool2
import app.lifecycle.ActivityTracker
import app.report.ErrorMessages
import app.util.AdUtils
import com.rj.adsdk.adfeed.callback.RjAdFeedCallback
import com.rj.adsdk.adinterstitial.callback.RjAdInterstitial
import kotlin.contracts.ExperimentalContracts

class InterstitialAd : FeedAdController(), ActivityTracker.ActivityListener, RjAdFeedCallback,
    RjAdInterstitial {

    /**
     * While non-null, showAdInterstitial returns early without showing anything; only reset sets
     * it back to null.
     */
    private var dialog: InterstitialDialog? = null
    /**
     * Receives every forwarded callback, plus onAdFail(1010) when the current ad has expired at
     * show time.
     */
    var callback2: RjAdFeedCallback? = null
    private var adView: View? = null
    /**
     * Captures position, channel code and version from the last showAd, so the show report carries
     * those values but is sent only after the dialog is really shown.
     */
    private var showReport: (() -> Unit)? = null
    override val channelName: String = "插屏"

    @ExperimentalContracts
    override fun showAd(position: Int, channelCode: String?, adView: View, version: String?) {
        this.adView = adView
        showReport = { reportShow(position, channelCode, version) }
        super.showAd(position, channelCode, adView, version)
    }

    /**
     * Returns silently if showAd has not stored a view yet, or if there is no activity or it is
     * finishing or destroyed.
     */
    override fun showAdInterstitial() {
        val activity = config?.activity
        val view = adView
        if (view == null || activity == null) {
            return
        }
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // If there is no loader or no current ad, this block is skipped and the dialog is shown
        // anyway.
        loader?.currentFeedAd?.let { ad ->
            if (ad.isExpired()) {
                reportStatistic(-1, "-失败" + ErrorMessages.messages[1010])
                callback2?.onAdFail(1010)
                // With no config the position falls back to 0, so such ads share the key ending in
                // _0.
                var adPos = 0
                config?.let {
                    adPos = it.adPos
                }
                val interstitialTimesKey = "key_interstitial_show_times_$adPos"
                val showTimeMillis: Long = AdUtils.getPreference(
                    "preferences_interstitial",
                    interstitialTimesKey, 0L
                )
                // The stored Long holds both a count and a timestamp; splitKey unpacks them and
                // encodeTodayCount packs them back with the same timestamp.
                val (showTimes, time) = AdUtils.splitKey(showTimeMillis)
                if (AdUtils.isSameDayMillis(
                        time,
                        System.currentTimeMillis()
                    ) && showTimes > 0
                ) {
                    AdUtils.putPreference(
                        "preferences_interstitial",
                        interstitialTimesKey,
                        AdUtils.encodeTodayCount(showTimes - 1, time)
                    )
                }
                return
            }
        }
        // The null check runs inside the posted task, so on the main executor a second queued call
        // sees the first call's dialog and creates no second one.
        ThreadPool2.mainExecutor.execute {
            if (dialog != null) {
                return@execute
            }
            dialog = InterstitialDialog(activity, view)
            dialog?.dialog?.apply {
                // If show() throws, the error is swallowed but the dialog field stays set, so
                // later calls return early until reset runs.
                try {
                    if (!isShowing) {
                        show()
                        // The report fires only after show() returned normally on a dialog that
                        // was not already showing.
                        showReport?.invoke()
                    }
                } catch (ignored: Throwable) {
                }
            }
        }
    }

    /**
     * Dismissing does not clear the field, so showing again needs reset first.
     */
    override fun dismissAdInterstitial() {
        ThreadPool2.mainExecutor.execute {
            dialog?.dismissDialog()
        }
    }

    override fun onAdLoad() {
        callback2?.onAdLoad()
    }

    override fun onAdExpose() {
        callback2?.onAdExpose()
    }

    override fun onAdClick() {
        dialog?.dismissDialog()
        callback2?.onAdClick()
    }

    override fun onAdFail(code: Int) {
        callback2?.onAdFail(code)
    }

    /**
     * reset runs before the listener is told, so the listener already sees the dialog and view
     * cleared.
     */
    override fun onAdClose() {
        reset()
        callback2?.onAdClose()
    }

    /**
     * Releases the current ad, then dismisses and drops the dialog and the stored view;
     * showAdInterstitial then does nothing until showAd stores a new view.
     */
    override fun reset() {
        loader?.currentFeedAd?.release()
        dialog?.dismissDialog()
        dialog = null
        adView = null
    }
}
