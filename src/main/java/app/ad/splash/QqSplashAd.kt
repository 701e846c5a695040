/*
 * Shows a splash ad through the com.qq.e SplashAD class in a caller's container and forwards its
 * listener events to AdBase's notify methods. show validates the id and the activity, builds the
 * ad, and starts AdBase's timer only if construction succeeded. After load, fetchEcpmInfo packs
 * the ad's ecpm level, network name and ext map into the extra field that exposure reports send.
 * Countdown ticks are turned into whole seconds and reported only when they do not rise.
 */
package app.ad.splash

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.util.AdUtils
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import kotlin.contracts.ExperimentalContracts
import kotlin.math.ceil
import org.json.JSONObject

class QqSplashAd : AdBase(), SplashADListener
{
    private var splashAd: SplashAD? = null
    // Drops every reference held by this instance, including the SplashAD, so the object can be
    // reused or collected.
    override fun release()
    {
        adId = null
        extra = null
        listener = null
        splashAd = null
    }
    val type = 2
    fun fetchEcpmInfo()
    {
        try
        {
            val extraObj = JSONObject()
            if (null != splashAd)
            {
                val ecpmLevel = splashAd!!.ecpmLevel
                if (!ecpmLevel.isNullOrBlank())
                {
                    extraObj.put("ecpmLevel", ecpmLevel)
                }
                val adNetworkName = splashAd!!.adNetWorkName
                if (!adNetworkName.isNullOrBlank())
                {
                    extraObj.put("adNetWorkName", adNetworkName)
                }
                val extAnyMap = splashAd!!.ext
                // An ext map is added only when it has at least one entry.
                if (null != extAnyMap && 0 != extAnyMap.size)
                {
                    extraObj.put("ext", extAnyMap)
                }
            }
            var extraStr: String? = null
            // extra becomes null when none of the three values were present, rather than an empty
            // JSON object; if anything throws, extra keeps its previous value.
            if (extraObj.length() > 0)
            {
                extraStr = extraObj.toString()
            }
            extra = extraStr
        } catch (ig: Throwable)
        {
        }
    }

    @ExperimentalContracts
    override fun show(
        activity: Activity,
        container: ViewGroup,
        skipView: View,
        adType: Int,
        extra: String?,
        adId: String?,
        timeout: Int
    )
    {
        // Failure codes: 1008 for a blank ad id, 1004 for a dead activity, and 203 if constructing
        // or fetching the ad throws.
        if (adId.isNullOrBlank())
        {
            notifyFailed(1008, null)
            return
        }
        if (!AdUtils.isActivityAlive(activity))
        {
            notifyFailed(1004, null)
            return
        }
        var success = true
        try
        {
            // Clearing the skip listener and the container's children keeps earlier handlers and
            // views out of the new ad.
            skipView.setOnClickListener(null)
            container.removeAllViews()
            splashAd = SplashAD(activity, skipView, adId, this, timeout)
            splashAd!!.fetchAndShowIn(container)
        } catch (ig: Throwable)
        {
            success = false
        }
        if (success)
        {
            startTimer()
        }else
        {
            notifyFailed(203, null)
        }
    }

    override fun getAdType(): Int = type
    override fun onADClicked()
    {
        notifyClicked()
    }

    override fun onADDismissed()
    {
        notifyDismissed()
    }

    override fun onADExposure()
    {
        listener?.onExposure(type, adId, extra)
    }

    override fun onADLoaded(expireTimestamp: Long)
    {
        // The ecpm info is gathered before notifyState, so any state handling that follows sees
        // the new extra.
        fetchEcpmInfo()
        notifyState()
    }

    override fun onADPresent()
    {
        notifyPresent()
    }

    override fun onADTick(millisUntilFinished: Long)
    {
        if (millisUntilFinished <= 0) return
        // Rounds up, so 2300ms left becomes 3 seconds; if countdownSeconds is 3 the tick is
        // reported again as 3, and if it is 2 the tick is skipped.
        var secondsLeft = ceil(millisUntilFinished / 1000.0).toInt()
        // 时长由长变短的情况下才处理
        if (secondsLeft <= countdownSeconds)
        {
            countdownSeconds = secondsLeft
            reportCountdown(countdownSeconds)
        }
    }

    override fun onNoAD(adError: AdError?)
    {
        // A null error gives the message "-null".
        notifyFailed(201, "-" + adError?.errorCode)
    }
}
