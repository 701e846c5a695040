/*
 * Runs the request lifecycle shared by the feed loaders. load checks the entry, arms an optional
 * timeout and calls the subclass's fetch, whose SDK callbacks report back through notifyLoaded,
 * notifySuccess and notifyFailed. These notify methods share the handler's timeout task and the
 * destroyed flag: once the timeout fires, every later notify call is dropped and listener and
 * reporter are cleared. notifySuccess builds the view through createRenderer before passing it on.
 */
package app.ad.feed.loader2

import app.ad.feed.callback.AdEventCallback
import android.os.Handler
import androidx.annotation.CallSuper
import app.ad.feed.render.AdProvider
import app.ads.util.PreloadStatus
import app.report.ErrorMessages
import app.util.AdUtils
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.entity.AdStrategy
import kotlin.contracts.ExperimentalContracts

abstract class BaseFeedLoader<DATA>(
    protected var adItem: AdStrategy.AdItem,
    protected var adConfig: RjAdFeedConfig,
    protected var listener: FeedLoader.LoaderListener?,
    protected var reporter: AdEventCallback?,
    protected var isShow: Boolean
) : FeedLoader<DATA> {
    /**
     * The no-argument Handler takes the looper of the thread that constructs it, so loaders must
     * be built on a thread that has one.
     */
    private val handler = Handler()
    protected var destroyed: Boolean = false
    private val timeoutTask = object : Runnable {
        override fun run() {
            // If the timeout hits before any SDK response, it reports 1009. If notifyLoaded has
            // already run, it reports the subclass's code, 207 for GdtFeedLoader or 106 for
            // TtExpressFeedLoader.
            notifyFailed(if (!loaded) 1009 else getAdErrorCode())
            destroyed = true
            release()
        }
    }
    private var loaded: Boolean = false
    protected var loadTime: Long = 0L

    override fun load(extra: String?) {
        // Entries with source 9 may have a blank id. Any other entry without an id fails with 1008
        // before a timer is armed.
        if (adItem.adSource != 9 && adItem.adId.isNullOrBlank()) {
            notifyFailed(1008)
            return
        }
        if (adConfig.activity == null) {
            notifyFailed(1003)
            return
        }
        if (adItem.timeout > 0) {
            // postDelayed takes milliseconds. A timeout of zero or less arms no timer at all.
            handler.postDelayed(timeoutTask, adItem.timeout)
        }
        reporter?.onRequest(adItem.adSource, adItem.adId)
        fetch(extra)
    }

    @CallSuper
    override fun release() {
        listener = null
        reporter = null
    }

    @CallSuper
    override fun onResume() {
    }

    @CallSuper
    override fun onPause() {
    }

    abstract fun fetch(extra: String?)

    abstract fun createRenderer(): AdProvider<DATA>

    abstract fun getAdErrorCode(): Int

    fun notifyFailed(code: Int, msg: String? = null) {
        if (destroyed) {
            return
        }
        handler.removeCallbacks(timeoutTask)
        // When msg is given, the text becomes the stored message, a dash, then msg. For example,
        // code 201 with SDK code 5004 gives the 201 text followed by -5004.
        var statusMsg = ErrorMessages.messages.get(code)
        if (!msg.isNullOrBlank()) {
            statusMsg = "$statusMsg-$msg"
        }
        listener?.onRenderFailed(adItem.adSource, adItem.adId, code, statusMsg)
    }

    fun notifyLoaded(code: Int = -1, msg: String? = null) {
        if (destroyed) {
            return
        }
        loadTime = System.currentTimeMillis()
        // Setting loaded makes the timeout report the subclass code, and loadTime starts the
        // isExpired clock.
        loaded = true
        listener?.onLoadFailed(adItem.adSource, adItem.adId, code, msg)
    }

    @ExperimentalContracts
    fun notifySuccess(
        data: DATA,
        status: List<PreloadStatus>? = null,
        extra: String? = null
    ) {
        if (destroyed) {
            return
        }
        handler.removeCallbacks(timeoutTask)
        if (!AdUtils.isActivityAlive(adConfig.activity)) {
            notifyFailed(1004)
            return
        }
        val view = createRenderer().createView(adConfig.activity, data, status)
        if (view == null) {
            // A renderer that returns no view fails with source times 100 plus 99, for example 299
            // for source 2.
            notifyFailed(adItem.adSource * 100 + 99)
            return
        }
        listener?.onLoaded(adItem.adSource, adItem.adId, view, extra)
    }

    override fun isExpired(): Boolean {
        // While loadTime is still 0, this counts seconds from the epoch, so any positive period
        // reports expired.
        val currentTimeSecond = (System.currentTimeMillis() - loadTime) / 1000
        if (isShow) {
            // The ad counts as expired when the period is at least 1 and has elapsed. For example,
            // a period of 30 with 45 s elapsed gives 30 in 1..45. A period of 0 or less never
            // expires.
            if (adItem.validPeriodToShow in 1..currentTimeSecond) {
                return true
            }
        } else {
            if (adItem.validPeriodToRefresh in 1..currentTimeSecond) {
                return true
            }
        }
        return false
    }

    override fun getAdSource(): Int = adItem.adSource
}
