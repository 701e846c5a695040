/*
 * Builds the interstitial view for a GDT native ad. createView inflates the GDT layout and fills
 * the shared image, title, description and logo through bindView using the preload list. It sets
 * the action text from the app state, binds the ad to the NativeAdContainer with the inner content
 * layout as the clickable view, and registers a listener. That listener reports exposure and click
 * to adCallback with code 2 and the ecpm extra, and reports errors as failures. It returns null
 * when the activity or preload list is missing.
 */
package app.ad.interstitial.adapter

import ad.base.util.AdCodeUtil
import app.ad.feed.callback.AdEventCallback
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.ad.feed.loader2.GdtFeedLoader
import app.ads.util.PreloadStatus
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError
import com.rj.adsdk.R
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy

class GdtInterstitialAdapter(
    position: Int,
    mAdItem: AdStrategy.AdItem,
    mFeedConfig: RjAdFeedConfig,
    adCallback: AdEventCallback?,
) : InterstitialAdapter<NativeUnifiedADData>(position, mAdItem, mFeedConfig, adCallback) {

    override fun createView(contextActivity: Activity?, ad: NativeUnifiedADData, list: List<PreloadStatus>?): View? {
        contextActivity?.let { context ->
            if (list == null) {
                return null
            }
            val view = LayoutInflater.from(context).inflate(R.layout.rjad_layout_ad_interstitial_gdt, null)
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val holder = ViewHolder(view)
            bindView(ad.imgUrl, ad.title, ad.desc, ad.iconUrl, holder, list)

            // The only view passed to bindAdToView's click list, so taps elsewhere are not counted
            // by the SDK as ad clicks.
            val gdtActionView: LinearLayout = view.findViewById(R.id.rjad_ll_gdt_inner_content)
            bindAppStatus(holder.actionView, ad)
            // If binding throws, the error is swallowed and the listener is never set, so this
            // view is still returned but sends no exposure, click or error reports.
            try {
                // The cast needs the layout's content view to be a NativeAdContainer; otherwise it
                // throws and is caught below.
                ad.bindAdToView(view.context, holder.contentLayout as NativeAdContainer, null, mutableListOf<View>(gdtActionView))
                ad.setNativeAdEventListener(object : NativeADEventListener {
                    override fun onADExposed() {
                        adCallback?.onExpose(2, adItem.adId, GdtFeedLoader.buildEcpmExtra(ad))
                    }

                    override fun onADStatusChanged() {
                    }

                    override fun onADError(error: AdError?) {
                        // A null error is reported as -1.
                        adCallback?.onAdFail(error?.errorCode ?: -1)
                    }

                    override fun onADClicked() {
                        adCallback?.onClick(2, adItem.adId, GdtFeedLoader.buildEcpmExtra(ad))
                    }
                })
            } catch (ignored: Throwable) {
            }
            return view
        }
        return null
    }

    /**
     * Passes true only for app ads whose appStatus is 0, 2, 4 or 16; non-app ads always pass
     * false.
     */
    fun bindAppStatus(title: TextView, data: NativeUnifiedADData) {
        title.text = AdCodeUtil.getAppStatusText(
            if (data.isAppAd)
                data.appStatus in mutableListOf(0, 2, 4, 16)
            else false
        )
    }
}
