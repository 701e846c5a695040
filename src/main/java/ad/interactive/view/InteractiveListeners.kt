package ad.interactive.view

import android.graphics.drawable.Drawable
import android.view.View
import app.ads.util.LinkOpener
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.rj.adsdk.adInteractive.callback.RjAdInteractiveCallback
import com.rj.adsdk.entity.RjAdPrivate
import com.rj.adsdk.util.limitclick.RjAdLimitClickListener

/**
 * The interactive ad counts as shown once its image is on screen; a failed image hides the ad.
 */
class ImageLoadListener(
    private val adView: InteractiveAdView,
    private val statisticEvent: String?,
    private val callback: RjAdInteractiveCallback?
) : RequestListener<Drawable> {

    /**
     * The ad is hidden and reported with 1505; returning false lets Glide still pass the failure
     * on to the target.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        adView.visibility = View.GONE
        callback?.onAdFail(1505)
        return false
    }

    /**
     * The show is logged only once the image is ready; returning false lets Glide still put the
     * image into the target.
     */
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        adView.logEvent(null, "-展示-$statisticEvent")
        callback?.onAdPresent()
        return false
    }
}

/**
 * A click on the interactive ad opens its link as its url type says (LinkOpener.handleAction).
 */
class AdClickListener(
    private val adView: InteractiveAdView,
    private val item: RjAdPrivate,
    private val statisticEvent: String?,
    private val callback: RjAdInteractiveCallback?
) : RjAdLimitClickListener {

    /**
     * A null statisticEvent makes the event name end in "null", because the string template prints
     * it.
     */
    override fun onClick(view: View) {
        LinkOpener.handleAction(adView.context, item.urlType, item.url)
        adView.logEvent(null, "-点击-$statisticEvent")
        callback?.onAdClick()
    }
}

/**
 * The close button hides the interactive ad.
 */
class CloseClickListener(
    private val adView: InteractiveAdView,
    private val statisticEvent: String?,
    private val callback: RjAdInteractiveCallback?
) : RjAdLimitClickListener {

    /**
     * The view is hidden before the close is logged, so the callback already sees it GONE.
     */
    override fun onClick(view: View) {
        adView.visibility = View.GONE
        adView.logEvent(null, "-关闭-$statisticEvent")
        callback?.onAdClose()
    }
}
