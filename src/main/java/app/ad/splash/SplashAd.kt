/*
 * Shows a splash ad. It requests one ad sized to the screen or the container, draws the ad's first
 * image with a logo over it in the container, and reports each stage through the inherited notify
 * methods. show starts an optional timeout and then the request, and AdRequestCallback handles the
 * reply. Its nested listeners handle image loading, clicks, skip taps and touch positions. The
 * timeout runnable and the callback share timedOut and the timeout handler, so whichever runs
 * first decides the result.
 */
package app.ad.splash

import ad.tracking.XyRequester
import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.download.DownloadCallback
import app.report.ErrorMessages
import app.util.AdUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.rj.adsdk.R
import com.rj.adsdk.entity.AdXy
import com.rj.adsdk.util.limitclick.RjAdLimitClickHelper
import com.rj.adsdk.util.limitclick.RjAdLimitClickListener
import kotlin.contracts.ExperimentalContracts
import org.json.JSONObject

class SplashAd : AdBase() {

    /**
     * Created on the first successful image load, reused if the image is ready again, and cleared
     * by a skip tap.
     */
    @JvmField var countDownTimer: CountDownTimer? = null
    /**
     * Set only by the timeout runnable and checked at the top of both request callbacks.
     */
    var timedOut = false
    /**
     * The last down and up touch positions on the container, recorded by TouchTrackListener and
     * passed to the click action.
     */
    var downY = 0f
    var downX = 0f
    var upY = 0f
    var upX = 0f
    override fun getAdType(): Int = 5
    private var timeoutHandler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Posted by show only when timeoutMs is positive; it reports code 1009 and blocks any later
     * reply.
     */
    private var timeoutRunnable: Runnable? = Runnable {
        notifyFailed(1009, null)
        timedOut = true
    }

    @ExperimentalContracts
    override fun show(
        activity: Activity,
        container: ViewGroup,
        skipView: View,
        statusBarHeight: Int,
        id: String?,
        posId: String?,
        timeoutMs: Int
    ) {
        // A null or blank position id fails with 1008 before any timeout or request starts.
        if (posId.isNullOrBlank()) {
            notifyFailed(1008, null)
            return
        }

        var width = AdUtils.getScreenWidth()
        var height = AdUtils.getScreenHeight()
        // Example: a height of 2000 and a status bar of 60, which is below 400, gives a height of
        // 1940. A zero, negative or oversized bar uses the container's size instead, keeping the
        // screen value for any container size that is zero.
        if (statusBarHeight > 0 && statusBarHeight < 0.2 * height) {
            height -= statusBarHeight
        } else {
            container.measure(
                View.MeasureSpec.makeMeasureSpec(1073741823, Int.MIN_VALUE),
                View.MeasureSpec.makeMeasureSpec(1073741823, Int.MIN_VALUE)
            )
            if (container.width > 0) width = container.width
            if (container.height > 0) height = container.height
        }

        // Kept so the image load later gets only what is left of the same timeout budget.
        val startTimestamp = System.currentTimeMillis()
        if (timeoutMs > 0) {
            timeoutHandler?.postDelayed(timeoutRunnable, timeoutMs.toLong())
        }

        XyRequester.requestXy(id, posId, width, height, AdRequestCallback(
            activity,
            id,
            container,
            timeoutMs,
            startTimestamp,
            skipView
        ))
        startTimer()
    }

    inner class AdRequestCallback(
        private val activity: Activity,
        private val id: String?,
        private val container: ViewGroup,
        private val timeoutMs: Int,
        private val startTimestamp: Long,
        private val skipView: View
    ) : XyRequester.XyCallback {

        override fun onError(errorCode: Int, message: String?) {
            // A reply that arrives after the timeout runnable has run is dropped, so failure is
            // not reported a second time.
            if (timedOut) return
            // Nulling the handler and runnable makes later cancel calls do nothing.
            timeoutHandler?.removeCallbacks(timeoutRunnable)
            timeoutRunnable = null
            timeoutHandler = null
            // The message is the table entry for the code followed by the server message, with a
            // null message read as empty.
            notifyFailed(errorCode, ErrorMessages.messages[errorCode] + AdUtils.nullToEmpty(message))
        }

        override fun onSuccess(ad: AdXy) {
            if (timedOut) return
            timeoutHandler?.removeCallbacks(timeoutRunnable)
            timeoutRunnable = null
            timeoutHandler = null

            if (!AdUtils.isActivityAlive(activity)) {
                notifyFailed(1004, null)
                return
            }

            // first ad of the matching response that has at least one image
            val adItem = ad.takeIf { it.id == id }
                ?.ads
                ?.filter { item -> item?.images?.isNotEmpty() == true }
                ?.firstOrNull()
            // A response whose id differs from the requested id, or one with no ad that has an
            // image, ends with 503.
            if (adItem == null) {
                notifyFailed(503, null)
                return
            }
            listener?.onSuccess(adType, adId, ad.xyCode, extra)

            // Extras are best-effort. A failure while building the price JSON leaves extra as
            // it was and does not stop the ad.
            try {
                // With org.json, putting a null price removes the key, so the object stays empty
                // and extra becomes null.
                val jsonObject = JSONObject()
                jsonObject.put("price", adItem.price)
                extra = if (jsonObject.length() > 0) jsonObject.toString() else null
            } catch (_: Throwable) {
            }

            // Any existing views are replaced. The logo is added after the image so it draws on
            // top of it.
            container.removeAllViews()
            val imageView = ImageView(activity)
            imageView.setLayoutParams(FrameLayout.LayoutParams(-1, -2))
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
            val logoView = ImageView(activity)
            val logoParams = FrameLayout.LayoutParams(-2, -2)
            logoParams.gravity = 85
            logoView.setLayoutParams(logoParams)
            logoView.setImageResource(R.drawable.rjad_ad_logo_xy)

            val frameLayout = FrameLayout(activity)
            frameLayout.setLayoutParams(ViewGroup.LayoutParams(-1, -1))
            frameLayout.addView(imageView)
            frameLayout.addView(logoView)
            container.addView(frameLayout)

            // A missing first image url fails with 505, and an exception while starting the load
            // fails with 507.
            adItem.images?.get(0)?.url?.let { url ->
                try {
                    // Example: with timeoutMs 3000 and a reply after 1200 ms, Glide gets 1800 ms.
                    // If timeoutMs is zero or negative, the result is never positive, so this path
                    // ends with 504.
                    val remaining =
                        timeoutMs - (System.currentTimeMillis() - startTimestamp).toInt()
                    if (remaining <= 0) {
                        notifyFailed(504, null)
                        return
                    }
                    Glide.with(activity).load(url)
                        .listener(ImageLoadListener(adItem, imageView))
                        .timeout(remaining)
                        .into(imageView)
                } catch (_: Throwable) {
                    notifyFailed(507, null)
                }
            } ?: notifyFailed(505, null)

            // The touch, click and skip listeners are attached even when the image path has
            // already reported a failure.
            container.setOnTouchListener(TouchTrackListener())
            container.setOnClickListener(RjAdLimitClickHelper(AdClickListener(adItem)))
            skipView.setOnClickListener(RjAdLimitClickHelper(SkipClickListener()))
        }

        inner class ImageLoadListener(
            private val adItem: AdXy.AdItem,
            imageView: ImageView?
        ) : RequestListener<Drawable?> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>?,
                isFirstResource: Boolean
            ): Boolean {
                notifyFailed(506, null)
                // Returning false leaves Glide's default handling of the target in place.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // Impression trackers, present and expose are reported only once the image is
                // ready, and then the skip countdown starts with 500 ms ticks.
                XyRequester.reportXyUrls(adItem.impression_trackers, adItem.price)
                notifyPresent()
                reportExpose()

                if (countDownTimer == null) {
                    countDownTimer = SkipCountdownTimer(
                        this@SplashAd,
                        countdownSeconds * 1000L,
                        500L
                    )
                }
                countDownTimer?.start()
                return false
            }
        }

        inner class AdClickListener(private val adItem: AdXy.AdItem) : RjAdLimitClickListener {
            override fun onClick(v: View) {
                // The click is reported first, and then the ad's own action runs with the recorded
                // touch positions.
                notifyClicked()
                adItem.dealClickAction(activity, downX, downY, upX, upY, ClickActionCallback())
            }

            inner class ClickActionCallback : DownloadCallback {
                override fun onSuccess(url: String?) {
                    listener?.onDownloadStart(adType, adId, null)
                }

                override fun onSuccessWithPaths(url: String?, paths: List<String?>?) {
                    // The finished download is reported with JSON built from the url, the file
                    // paths and the ad price.
                    val clickData = XyRequester.buildReportJson(url, paths, adItem.price)
                    listener?.onDownloadFinish(adType, adId, clickData)
                }

                override fun onFailed(error: String?) {}
            }
        }

        inner class SkipClickListener : RjAdLimitClickListener {
            override fun onClick(v: View) {
                // Skipping reports dismissal and stops the countdown so it cannot fire afterwards.
                notifyDismissed()
                countDownTimer?.cancel()
                countDownTimer = null
            }
        }

        inner class TouchTrackListener : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // Action 0 stores the down position and action 1 stores the up position; other
                // actions are ignored.
                when (event.action) {
                    0 -> {
                        downX = event.x
                        downY = event.y
                    }

                    1 -> {
                        upX = event.x
                        upY = event.y
                    }
                }
                // Returning false leaves the event unconsumed, so the container's click listener
                // still fires.
                return false
            }
        }
    }
}
