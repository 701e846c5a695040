/*
 * Builds the on-screen view for a native unified ad from the native ad SDK. createView chooses a
 * layout and a matching holder, and the holder fills in text and images, binds the ad to its
 * container and wires the close button. SDK exposure, click and error events go through
 * NativeEventForwarder to AdEventCallback, always tagged with source 2 and the eCPM extra from
 * GdtFeedLoader.buildEcpmExtra. Without an activity no view is built and null is returned.
 */
package app.ad.feed.render

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ads.util.PreloadStatus
import app.ad.feed.callback.AdEventCallback
import app.ad.feed.loader2.GdtFeedLoader
import app.util.AdUtils
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError
import com.rj.adsdk.R
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy
import com.rj.adsdk.entity.AdStrategy.AdItem
import com.rj.adsdk.util.limitclick.RjAdLimitClickHelper
import com.rj.adsdk.util.limitclick.RjAdLimitClickListener

internal class GdtFeedRenderer(
    pos: Int,
    private var adItem: AdItem,
    config: RjAdFeedConfig,
    private var listener: AdEventCallback?
) : AdProvider<NativeUnifiedADData> {
    override fun createView(activity: Activity?, ad: NativeUnifiedADData, posId: List<PreloadStatus>?): View? {
        val adData = ad
        val contentView: View?
        if (activity == null) {
            contentView = null
        } else {
            val holder: BaseHolder
            // adStyle 2 takes priority over the pattern type. For example, a video ad with pattern
            // type 2 and adStyle 2 still gets the image-text layout and no media view.
            if (adItem.adStyle == 2) {
                contentView =
                    LayoutInflater.from(activity).inflate(R.layout.rjad_layout_ad_feed_imgtext_gdt, null)
                holder = ImageTextHolder(contentView)
            } else if (adData.adPatternType != 2) {
                contentView =
                    LayoutInflater.from(activity).inflate(R.layout.rjad_layout_ad_feed_bigimg_gdt, null)
                holder = ImageHolder(contentView)
            } else {
                contentView =
                    LayoutInflater.from(activity).inflate(R.layout.rjad_layout_ad_feed_video_gdt, null)
                holder = VideoHolder(contentView)
            }
            // The view was inflated without a parent, so full-width, wrap-content params are set
            // here.
            contentView.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            holder.bind(adData, adItem, listener)
        }
        return contentView
    }

    /**
     * Looks up the views shared by all three layouts; each layout must contain these ids, since a
     * missing one makes the non-null fields throw during construction.
     */
    open class BaseHolder(var itemView: View) {
        val descView: TextView = itemView.findViewById(R.id.rjad_tv_ad_feed_desc)
        val adContainer: NativeAdContainer = itemView.findViewById(R.id.rjad_native_ad_container)
        val innerContainer: ViewGroup = itemView.findViewById(R.id.rjad_gdt_inner_container)
        val closeButton: ImageView = itemView.findViewById(R.id.rjad_iv_ad_feed_close)

        open fun bind(ad: NativeUnifiedADData, adItem: AdItem?, listener: AdEventCallback?) {
            descView.text = ad.desc
            try {
                // innerContainer is the only clickable view passed; any binding exception is
                // swallowed, so the close button below is still wired.
                ad.bindAdToView(
                    itemView.context, adContainer,
                    null,
                    listOf(innerContainer)
                )
                ad.setNativeAdEventListener(
                    NativeEventForwarder(
                        listener,
                        adItem,
                        ad
                    )
                )
            } catch (e: Throwable) {
                // No operation
            }
            closeButton.setOnClickListener(RjAdLimitClickHelper(object : RjAdLimitClickListener {
                override fun onClick(v: View) {
                    // Closing hides the whole item view, then reports the close to the listener.
                    itemView.visibility = View.GONE
                    listener?.onClose(2, adItem?.adId, GdtFeedLoader.buildEcpmExtra(ad))
                }
            }))
        }

        /**
         * Converts SDK ad events into AdEventCallback calls.
         */
        class NativeEventForwarder(
            private val listener: AdEventCallback?,
            private val adItem: AdItem?,
            private val ad: NativeUnifiedADData
        ) : NativeADEventListener {
            override fun onADExposed() {
                listener?.onExpose(2, adItem?.adId, GdtFeedLoader.buildEcpmExtra(ad))
            }

            override fun onADClicked() {
                listener?.onClick(2, adItem?.adId, GdtFeedLoader.buildEcpmExtra(ad))
            }

            override fun onADError(adError: AdError?) {
                // Reports -1 when the SDK passes no error object.
                listener?.onAdFail(adError?.errorCode ?: -1)
            }

            override fun onADStatusChanged() {
                // No operation
            }
        }
    }

    open class ImageHolder(itemView: View) :
        BaseHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.rjad_iv_ad_feed_image)

        override fun bind(
            ad: NativeUnifiedADData,
            adItem: AdStrategy.AdItem?,
            listener: AdEventCallback?
        ) {
            super.bind(ad, adItem, listener)
            // Pattern type 3 takes the first entry of imgList through AdUtils.safeGet, and every
            // other type uses imgUrl.
            val imageUrl = if (ad.adPatternType != 3) {
                ad.imgUrl
            } else AdUtils.safeGet(ad.imgList, 0)
            AdUtils.loadImage(imageView.context, imageUrl, imageView, null)
        }
    }

    class ImageTextHolder(itemView: View) : ImageHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.rjad_tv_ad_feed_title)
        override fun bind(
            ad: NativeUnifiedADData,
            adItem: AdStrategy.AdItem?,
            listener: AdEventCallback?
        ) {
            super.bind(ad, adItem, listener)
            // Adds the title on top of the image and description that ImageHolder already binds.
            titleView.text = ad.title
        }
    }

    class VideoHolder(itemView: View) :
        BaseHolder(itemView) {
        val mediaView: MediaView = itemView.findViewById(R.id.rjad_mv_gdt_media_view)

        override fun bind(
            ad: NativeUnifiedADData,
            adItem: AdItem?,
            listener: AdEventCallback?
        ) {
            super.bind(ad, adItem, listener)
            try {
                // Autoplay is muted with a cover image and progress bar, and the detail page plays
                // with sound and disables user control; any binding error is swallowed, which
                // leaves the media view empty.
                val option: VideoOption = VideoOption.Builder().setAutoPlayMuted(true)
                    .setAutoPlayPolicy(1)
                    .setNeedCoverImage(true)
                    .setNeedProgressBar(true)
                    .setEnableDetailPage(true)
                    .setEnableUserControl(false)
                    .setDetailPageMuted(false)
                    .build()
                ad.bindMediaView(mediaView, option, null)
            } catch (e: Throwable) {
                // No operation
            }
        }
    }
}
