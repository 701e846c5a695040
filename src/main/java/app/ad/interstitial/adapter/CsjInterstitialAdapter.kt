/*
 * Wraps an already rendered CSJ ad view in the CSJ interstitial layout. createView inflates the
 * layout, puts the given view into the content frame and places a 40x35 dp white view over the
 * frame's bottom-right corner. It then sends close-button clicks through the click limiter to a
 * LimitClickListener built from this adapter. With no activity it returns null and no view is
 * built.
 */
package app.ad.interstitial.adapter

import app.ad.feed.callback.AdEventCallback
import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.ads.util.PreloadStatus
import app.util.AdUtils
import com.rj.adsdk.R
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy
import com.rj.adsdk.util.limitclick.RjAdLimitClickHelper

class CsjInterstitialAdapter(
    position: Int,
    mAdItem: AdStrategy.AdItem,
    mFeedConfig: RjAdFeedConfig,
    adCallback: AdEventCallback?,
) : InterstitialAdapter<View>(position, mAdItem, mFeedConfig, adCallback) {

    override fun createView(contextActivity: Activity?, data: View, list: List<PreloadStatus>?): View? {
        val adView = data as View
        contextActivity?.let { context ->
            val view = LayoutInflater.from(context).inflate(R.layout.rjad_layout_ad_interstitial_csj, null)
            // Inflating with no parent leaves the root without layout params, so full width and
            // wrap-content height are set here.
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val adLayout: FrameLayout = view.findViewById(R.id.rjad_ll_interstitial_content)
            adLayout.addView(adView)
            // Added after the ad view, so in the FrameLayout it draws on top of it.
            val topMask = View(context).apply { setBackgroundColor(Color.parseColor("#ffffff")) }
            var params = FrameLayout.LayoutParams(AdUtils.dpToPx(40F), AdUtils.dpToPx(35F))
            params.gravity = Gravity.BOTTOM or Gravity.RIGHT
            topMask.layoutParams = params
            adLayout.addView(topMask)

            val closeView: ImageView = view.findViewById(R.id.rjad_iv_interstitial_close)
            // Close taps pass through RjAdLimitClickHelper before they reach LimitClickListener.
            closeView.setOnClickListener(RjAdLimitClickHelper(LimitClickListener(this)))
            return view
        }
        return null
    }
}
