/*
 * Builds the interstitial view for a private ad from the shared normal layout. Only the image is
 * bound, and the info and action areas are hidden. Clicks go through RjAdLimitClickHelper to
 * PrivateAdClickListener, and attach events go to PrivateAttachListener.
 */
package app.ad.interstitial.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ads.util.PreloadStatus
import app.ad.feed.callback.AdEventCallback
import com.rj.adsdk.R
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy
import com.rj.adsdk.entity.RjAdPrivate
import com.rj.adsdk.util.limitclick.RjAdLimitClickHelper

/**
 * 内部私单
 */
class PrivateInterstitialView(position: Int,
                              mAdItem: AdStrategy.AdItem,
                              mAdConfig: RjAdFeedConfig,
                              adCallback: AdEventCallback?): InterstitialAdapter<RjAdPrivate>(position, mAdItem, mAdConfig, adCallback) {

    override fun createView(activity: Activity?, ad: RjAdPrivate, list: List<PreloadStatus>?): View? {
        // Returns no view when there is no activity or no preload status list.
        if (activity == null || list == null) return null

        val view = LayoutInflater.from(activity).inflate(R.layout.rjad_layout_ad_interstitial_normal, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val holder = ViewHolder(view)

        // Title, description and icon are passed as null because only the image is shown.
        bindView(ad.imgUrl, null, null, null, holder, list)
        holder.infoLayout.visibility = View.GONE
        holder.actionView.visibility = View.GONE
        holder.contentLayout.setOnClickListener(RjAdLimitClickHelper(PrivateAdClickListener(this, ad, activity)))
        view.addOnAttachStateChangeListener(PrivateAttachListener(this, ad))

        return view
    }

}
