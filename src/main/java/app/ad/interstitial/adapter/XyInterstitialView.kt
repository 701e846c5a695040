/*
 * Builds the interstitial view for an AdXy item and wires its tracking. A touch listener records
 * the last down and up coordinates in fields of the adapter, and the click handler then passes
 * them to dealClickAction. It also reports the click and the download start and finish through
 * adCallback. Attaching the view to a window fires the item's impression trackers and onExpose.
 */
package app.ad.interstitial.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import ad.base.util.AdCodeUtil
import app.ads.util.PreloadStatus
import app.download.DownloadCallback
import app.ad.feed.callback.AdEventCallback
import app.ad.format.feed.FeedAd
import ad.tracking.XyRequester
import com.rj.adsdk.R
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy
import com.rj.adsdk.entity.AdXy
import com.rj.adsdk.util.limitclick.RjAdLimitClickHelper
import com.rj.adsdk.util.limitclick.RjAdLimitClickListener

/**
 * 信源（星耀广告）
 */
class XyInterstitialView(position: Int,
                         mAdItem: AdStrategy.AdItem,
                         mFeedConfig: RjAdFeedConfig,
                         adCallback: AdEventCallback?
): InterstitialAdapter<AdXy.AdItem>(position, mAdItem, mFeedConfig, adCallback) {

    /**
     * These four fields belong to the adapter, not to a single view, so every view built by one
     * instance writes to the same coordinates.
     */
    private var downY = 0f //当前触点的y坐标
    private var upY = 0f //抬点时的Y坐标
    private var downX = 0f //当前触点的x坐标
    private var upX = 0f //抬点时的X坐标

    override fun createView(activity: Activity?, ad: AdXy.AdItem, list: List<PreloadStatus>?): View? {
        if (activity == null || list == null) return null

        val view = LayoutInflater.from(activity).inflate(R.layout.rjad_layout_ad_interstitial_normal, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val holder = ViewHolder(view)

        // Uses the first image whose url is non-blank: images with a blank first url and then "a"
        // and "b" give "a", and no usable image gives null.
        bindView(ad.images?.filter { !it?.url.isNullOrBlank() }?.getOrNull(0)?.url, ad.title, ad.description, ad.icon?.url, holder, list)
        val ivAdLogo = view.findViewById<ImageView>(R.id.rjad_iv_ad_logo)
        ivAdLogo.setImageResource(R.drawable.rjad_ad_logo_xy)
        ivAdLogo.visibility = View.VISIBLE
        // The action label comes from the item's isDownload flag.
        holder.actionView.text = AdCodeUtil.getAppStatusText(ad.isDownload())
        holder.contentLayout.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.x
                        downY = event.y
                    }

                    MotionEvent.ACTION_UP -> {
                        upX = event.x
                        upY = event.y
                    }
                }
                // Returning false lets the event carry on, so the click still fires. ACTION_UP is
                // recorded before the click is dispatched, so upX and upY are current when onClick
                // runs.
                return false
            }
        })
        holder.contentLayout.setOnClickListener(RjAdLimitClickHelper(object : RjAdLimitClickListener {
            override fun onClick(v: View?) {
                // The click is reported before the click action starts, so it is counted even if
                // the action fails.
                adCallback?.onClick(position, adItem.adId, FeedAd.toPriceJson(ad))
                ad.dealClickAction(activity, downX, downY, upX, upY, object : DownloadCallback {
                    override fun onFailed(errMsg: String?) {

                    }

                    override fun onSuccess(absolutePath: String?) {
                        // A successful download callback is reported as a download start.
                        adCallback?.onDownloadStart(position, adItem.adId, FeedAd.toPriceJson(ad))
                    }

                    override fun onSuccessWithPaths(absolutePath: String?, cutAbsolutePaths: List<String>?) {
                        // Completion reports JSON built from the downloaded path, any cut paths
                        // and the item's price.
                        adCallback?.onDownloadComplete(position, adItem.adId, XyRequester.buildReportJson(absolutePath, cutAbsolutePaths, ad.price))
                    }
                })
            }
        }))

        // 展示上报
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener{
            override fun onViewAttachedToWindow(v: View?) {
                // This runs on every attach, so detaching and reattaching the same view repeats
                // the impression trackers and onExpose.
                XyRequester.reportXyUrls(ad.impression_trackers, ad.price)
                adCallback?.onExpose(position, adItem.adId, FeedAd.toPriceJson(ad))
            }

            override fun onViewDetachedFromWindow(v: View?) {

            }
        })
        return view
    }
}
