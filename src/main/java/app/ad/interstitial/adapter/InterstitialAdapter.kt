/*
 * Base for the interstitial adapters. It holds the position, ad item and callback that the click
 * listeners read back. bindView fills the parts every subclass layout shares: it looks up the main
 * image and logo in the preload list to size the image and decide on the logo, shows or hides the
 * text block and wires the close button. Subclasses inflate their own layout, wrap it in
 * ViewHolder and then call bindView.
 */
package app.ad.interstitial.adapter

import app.ad.feed.callback.AdEventCallback
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ad.feed.render.AdProvider
import app.ad.format.dialog.InterstitialDialog
import app.ads.util.PreloadStatus
import app.util.AdUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.rj.adsdk.R
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy
import com.rj.adsdk.util.limitclick.RjAdLimitClickHelper

abstract class InterstitialAdapter<DATA>(
    var position: Int,
    var adItem: AdStrategy.AdItem,
    mFeedConfig: RjAdFeedConfig,
    var adCallback: AdEventCallback?,
) : AdProvider<DATA> {

    // 绑定公共视图
    fun bindView(
        url: String?,
        title: String?,
        desc: String?,
        logoUrl: String?,
        holder: ViewHolder,
        list: List<PreloadStatus>,
    ) {
        // Width and height stay 0 unless the main image url is in the list; a null logo url never
        // turns the logo on, and if the logo url equals the main url the first branch wins.
        var showLogo = false
        var w = 0
        var h = 0
        list.forEach {
            if (url == it.url) {
                // The entry's code is used as the width and its size as the height.
                w = it.code
                h = it.size
            } else if (logoUrl != null && logoUrl == it.url) {
                showLogo = true
            }
        }
        if (showLogo) {
            holder.logoImage.visibility = View.VISIBLE
            holder.titleView.gravity = Gravity.LEFT
            holder.descView.gravity = Gravity.LEFT
            val context = holder.logoImage.context
            val options = RequestOptions.bitmapTransform(RoundedCorners(AdUtils.dpToPx(10F)))
            AdUtils.loadImage(context, logoUrl, holder.logoImage, null, options)


        } else {
            holder.logoImage.visibility = View.GONE
            holder.titleView.gravity = Gravity.CENTER
            holder.descView.gravity = Gravity.CENTER
        }
        val context = holder.adImage.context
        AdUtils.loadImage(context, url, holder.adImage, null)

        val params = holder.adImage.layoutParams
        val dialogWidth = InterstitialDialog.dialogWidth

        // The height is computed in Int before the float step, e.g. dialogWidth 900, w 600, h 800
        // gives 900*800/600 = 1200, then capped at 450 dp; with a zero dimension the layout's own
        // size is kept.
        if (w > 0 && h > 0) {
            params.width = dialogWidth
            val ratio = dialogWidth * h / w * 1.0F
            params.height = ratio.coerceAtMost(AdUtils.dpToPx(450F).toFloat()).toInt()
            holder.adImage.layoutParams = params
        }
        // Portrait images or ads with no text hide the text block and action and clear the
        // background; with no size data w and h are both 0, so only the text check applies.
        if (w < h || (title.isNullOrBlank() && desc.isNullOrBlank())) {
            holder.infoLayout.visibility = View.GONE
            holder.actionView.visibility = View.GONE
            holder.contentLayout.setBackgroundResource(android.R.color.transparent)
        } else {
            holder.infoLayout.visibility = View.VISIBLE
            holder.actionView.visibility = View.VISIBLE
        }
        holder.titleView.text = title
        if (desc.isNullOrBlank()) {
            holder.descView.visibility = View.GONE

        } else {
            holder.descView.visibility = View.VISIBLE
            holder.descView.text = desc
        }
        // Close taps pass through the click limiter and report onClose with no extra data.
        holder.closeButton.setOnClickListener(RjAdLimitClickHelper {
            adCallback?.onClose(position, adItem.adId, null)
        })

    }

    /**
     * Every subclass layout must contain all eight ids; a missing one gives null, which fails when
     * assigned to these non-null fields.
     */
    class ViewHolder(itemView: View) {
        val contentLayout: ViewGroup =
            itemView.findViewById(R.id.rjad_ll_interstitial_content)
        val adImage: ImageView =
            itemView.findViewById(R.id.rjad_iv_interstitial_img)
        val infoLayout: ViewGroup =
            itemView.findViewById(R.id.rjad_rl_interstitial_info)
        val logoImage: ImageView =
            itemView.findViewById(R.id.rjad_iv_interstitial_logo)
        val titleView: TextView =
            itemView.findViewById(R.id.rjad_tv_interstitial_title)
        val descView: TextView =
            itemView.findViewById(R.id.rjad_tv_interstitial_desc)
        val actionView: TextView =
            itemView.findViewById(R.id.rjad_tv_interstitial_action)
        val closeButton: ImageView =
            itemView.findViewById(R.id.rjad_iv_interstitial_close)
    }
}
