/*
 * Builds the interstitial for a Hytech snippet ad. createView inflates the normal layout, fills
 * the shared parts through bindView with no logo url and sets the action text. It then attaches
 * three helpers: TouchPositionListener writes the touch coordinates into the four fields below,
 * NormalClickListener reads them on click, and SnippetAttachListener gets the adapter and snippet.
 * It returns null when the activity or preload list is missing.
 */
package app.ad.interstitial.adapter

import ad.base.util.AdCodeUtil
import app.ad.feed.callback.AdEventCallback
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ads.util.PreloadStatus
import app.util.AdUtils
import com.rj.adsdk.R
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdHytech
import com.rj.adsdk.entity.AdStrategy
import com.rj.adsdk.util.limitclick.RjAdLimitClickHelper

class NormalInterstitialAdapter(
    position: Int,
    mAdItem: AdStrategy.AdItem,
    mAdConfig: RjAdFeedConfig,
    adCallback: AdEventCallback?,
) : InterstitialAdapter<AdHytech.BaseSnippet>(position, mAdItem, mAdConfig, adCallback) {

    /**
     * The last touch-down and touch-up points in the content layout; they are 0 until the first
     * touch and are overwritten by each later gesture.
     */
    var downX = 0F
    var downY = 0F
    var upX = 0F
    var upY = 0F

    override fun createView(contextActivity: Activity?, data: AdHytech.BaseSnippet, list: List<PreloadStatus>?): View? {
        val snippet = data
        contextActivity?.let { activity ->
            if (list == null) {
                return null
            }
            LayoutInflater.from(activity).inflate(R.layout.rjad_layout_ad_interstitial_normal, null).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                val holder = ViewHolder(this)
                // A null logo url means the logo is always hidden and the text centered.
                bindView(snippet.url, snippet.title, snippet.desc, null, holder, list)

                val ext = snippet.ext
                // Shows the download state only when the snippet has download info and its package
                // is not installed yet.
                holder.actionView.text = AdCodeUtil.getAppStatusText(
                    ext != null && ext.hasDownloadInfo() && !AdUtils.isPackageInstalled(ext.apppackage)
                )

                // The touch listener runs before the view's own touch handling, so by the time the
                // click fires on ACTION_UP both points are already stored.
                holder.contentLayout.setOnTouchListener(TouchPositionListener(this@NormalInterstitialAdapter))
                holder.contentLayout.setOnClickListener(RjAdLimitClickHelper(NormalClickListener(this@NormalInterstitialAdapter, snippet, activity, holder)))
                addOnAttachStateChangeListener(SnippetAttachListener(this@NormalInterstitialAdapter, snippet))
                return this
            }
        }
        return null
    }
}
