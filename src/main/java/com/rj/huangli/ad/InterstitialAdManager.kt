/*
 * Loads one interstitial for position 1201 on the home activity and shows it after a configured
 * delay, counted from how long the activity has already been shown. The required flag marks a load
 * in progress and blocks a second loadAd until a click, close, failure or dismissAd clears it;
 * onAdLoad does not clear it. If the activity is invalid or in the background when the delay ends,
 * pendingShow is set, and a later showAdIfReady shows the held ad once.
 */
package com.rj.huangli.ad

import com.rj.adsdk.adinterstitial.callback.RjAdInterstitial
import com.rj.adsdk.adinterstitial.callback.RjAdInterstitialCallback
import com.rj.adsdk.adinterstitial.config.RjAdInterstitialConfig
import com.rj.adsdk.open.RjAdSdk
import com.rj.huangli.home.HomeActivity
import com.rj.huangli.notification.NotificationHelper
import com.rj.huangli.prefs.CommonConfigPrefs
import com.rj.huangli.prefs.StartupConfigPrefs
import com.rj.huangli.utils.ActivityUtils
import com.rj.util.thread.ThreadUtils
import kotlin.contracts.ExperimentalContracts
import kotlin.math.max

class InterstitialAdManager : RjAdInterstitialCallback {
    private var activity: HomeActivity? = null
    private var ad: RjAdInterstitial? = null
    @Volatile
    private var required = false
    private var pendingShow = false
    val isLoading: Boolean
        get() = required

    fun loadAd(activity: HomeActivity?) {
        if (activity == null || required) return
        required = true
        this.activity = activity
        ad = RjAdSdk.loadAdInterstitial(
            RjAdInterstitialConfig.Builder()
                .setActivity(activity)
                .setAdPos(AdIds.AD_POS_1201)
                .setCsjAdId(AdIds.AD_1201_CSJ_ID)
                .setGdtAdId(AdIds.AD_1201_GDT_ID)
                .setHyAdId(AdIds.AD_1201_HY_ID)
                .setXyAdId(AdIds.AD_1201_XY_ID)
                .setCallback(this)
                .build()
        )
    }

    /**
     * Both checks treat now as a duration. A value of zero or less skips the load, and so does a
     * value below the hot-start interval: an interval of 30000 with now 20000 loads nothing.
     */
    fun loadAdIfDue(activity: HomeActivity?, now: Long) {
        if (now <= 0) return
        if (now < CommonConfigPrefs.getHotStartInterstitialIntervalMs()) return
        loadAd(activity)
    }

    @ExperimentalContracts
    fun showAdIfReady() {
        if (!ActivityUtils.isActivityValid(activity) || activity == null || !activity!!.isForeground) {
            return
        }
        if (!pendingShow) return
        pendingShow = false
        if (ad != null) {
            ad!!.showAdInterstitial()
        }
    }

    override fun onAdClick() {
        required = false
    }

    override fun onAdClose() {
        required = false
        NotificationHelper.onAdClosed()
    }

    @ExperimentalContracts
    override fun onAdLoad() {
        val delay = StartupConfigPrefs.getInterstitialDelayMillis()
        val elapsed = if (activity != null) activity!!.getStayDuration() else 0L
        // Waits only for the rest of the delay. A 5000 ms delay with 3000 ms already stayed waits
        // 2000 ms, and 7000 ms stayed gives 0.
        val showDelay = max(delay - elapsed, 0L)
        ThreadUtils.postDelayed(Runnable {
            if (ActivityUtils.isActivityValid(activity) && activity != null && activity!!.isForeground) {
                if (ad != null) {
                    ad!!.showAdInterstitial()
                }
            } else {
                pendingShow = true
            }
        }, showDelay)
    }

    override fun onAdFail(code: Int) {
        required = false
        // Code 1010 starts a new load right away with the same activity; clearing required first
        // lets loadAd pass its guard.
        if (code == 1010) {
            loadAd(activity)
        }
    }

    override fun onAdExpose() {
    }

    fun dismissAd() {
        if (ad != null) {
            ad!!.dismissAdInterstitial()
        }
        required = false
    }
}
