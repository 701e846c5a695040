/*
 * Loads a splash ad through the TTAdSdk ad manager and places its view in a caller's container. A
 * custom skip view and a CountDownTimer replace the SDK's own countdown. show works out the image
 * size, checks that the SDK has initialised, and requests the ad asynchronously, starting AdBase's
 * timer right after the request is made. The load callback validates the result and attaches the
 * view and the interaction listener, and onAdTimeOver is the single exit used by skip clicks,
 * onAdSkip and the timer. Each failure path reports a distinct code through notifyFailed.
 */
package app.ad.splash

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.rj.adsdk.util.limitclick.RjAdLimitClickHelper
import com.rj.adsdk.util.limitclick.RjAdLimitClickListener
import app.util.AdUtils
import kotlin.contracts.ExperimentalContracts

class TtSplashAd : AdBase(), TTSplashAd.AdInteractionListener
{
    val type = 1
    private var countDownTimer: CountDownTimer? = null

    @ExperimentalContracts
    override fun show(activity: Activity, container: ViewGroup, skipView: View, adType: Int, extra: String?, adId: String?, timeout: Int)
    {
        if (adId.isNullOrBlank())
        {
            notifyFailed(1008, null)
            return
        }
        try
        {
            var width = AdUtils.getScreenWidth()
            var height = AdUtils.getScreenHeight()
            // 有效的底部高度从屏幕高度中扣除，否则使用容器尺寸
            if (adType > 0 && adType < height * 0.2)
            {
                height -= adType
            }
            else
            {
                container.measure(
                    View.MeasureSpec.makeMeasureSpec((1 shl 30) - 1, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec((1 shl 30) - 1, View.MeasureSpec.AT_MOST)
                )
                // The container's width and height replace the screen values only when they are
                // above zero.
                if (container.width > 0)
                {
                    width = container.width
                }
                if (container.height > 0)
                {
                    height = container.height
                }
            }
            val adSlot = AdSlot.Builder()
                .setCodeId(adId) // 广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height) //像素
                .build()
            // A null manager, meaning the SDK has not initialised, fails with 107 before any
            // request is made.
            val adManager: TTAdManager? = if (!TTAdSdk.isInitSuccess()) null else TTAdSdk.getAdManager()
            if (null == adManager)
            {
                notifyFailed(107, null)
                return
            } else
            {
                val adNativeLoader = adManager.createAdNative(activity)
                adNativeLoader.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener
                {
                    override fun onSplashAdLoad(ad: TTSplashAd?)
                    {
                        // State is reported on every load callback, before the activity and ad
                        // checks that may turn it into a failure.
                        notifyState()
                        if (!AdUtils.isActivityAlive(activity))
                        {
                            // 界面销毁或 finish 了
                            notifyFailed(1004, null)
                            return
                        }
                        if (null == ad)
                        {
                            notifyFailed(102, null)
                            return
                        }
                        if (null == ad.splashView)
                        {
                            // With type 1, this code is 199.
                            notifyFailed(type * 100 + 99, null)
                            return
                        }
                        // 展示广告
                        container.removeAllViews()
                        container.addView(ad.splashView) // 广告展示的view
                        ad.setNotAllowSdkCountdown() // 禁用 SDK 倒计时，由自定义跳过按钮处理
                        // A skip click ends the ad the same way as the SDK's time-over event.
                        skipView.setOnClickListener(RjAdLimitClickHelper(object : RjAdLimitClickListener
                        {
                            override fun onClick(view: View)
                            {
                                onAdTimeOver()
                            }
                        }))
                        // 设置开屏广告回调
                        ad.setSplashInteractionListener(this@TtSplashAd)
                        notifyPresent()
                        // Only one timer is made; it is counted from countdownSeconds in 500ms
                        // ticks and cleared in onAdTimeOver, so a new one can follow.
                        if (null == countDownTimer)
                        {
                            countDownTimer = AdTimeoutTimer(this@TtSplashAd, (countdownSeconds * 1000L).toLong(), 500L)
                        }
                        countDownTimer?.start()
                    }

                    override fun onError(code: Int, msg: String?)
                    {
                        notifyFailed(101, "-$code")
                    }

                    override fun onTimeout()
                    {
                        notifyFailed(1009, null)
                    }
                }, timeout)
            }
            // This runs as soon as the request is issued, without waiting for the asynchronous
            // load result.
            startTimer()
        } catch (ig: Throwable)
        {
            // Any exception while sizing, building the slot or issuing the request fails with 103.
            notifyFailed(103, null)
        }
    }

    override fun getAdType(): Int = type

    override fun onAdClicked(view: View?, type: Int)
    {
        notifyClicked()
    }

    override fun onAdShow(view: View?, type: Int)
    {
        // this.type is needed because the callback's type parameter shadows the field.
        listener?.onExposure(this.type, adId, extra)
    }

    // Dismissal is reported first; the timer is then cancelled and cleared so the next load
    // creates a fresh one.
    override fun onAdTimeOver()
    {
        notifyDismissed()
        countDownTimer?.cancel()
        if (null != countDownTimer)
        {
            countDownTimer = null
        }
    }

    override fun onAdSkip()
    {
        // Skipping is handled exactly like the ad's time running out.
        onAdTimeOver()
    }
}
