/*
 * Base for reward-video loaders. load stores the listener and arms a main-thread timeout.
 * Subclasses report through onAdLoad or fetchAdFail, which call release to disarm the timeout.
 * reset clears the listener and the timeout state.
 */
package ad.video

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.CallSuper
import app.ad.event.AdEventListener
import com.rj.adsdk.entity.AdStrategy.AdItem

abstract class AdLoader {

    var listener: AdEventListener? = null
    @Volatile
    var timedOut = false
    var showTime = 0L
    var handler: Handler? = Handler(Looper.getMainLooper())
    var timeoutTask: Runnable? = object : Runnable {
        override fun run() {
            // fetchAdFail runs while timedOut is still false, so it calls release and removes this
            // task. Only after that do later SDK callbacks see timedOut and return early.
            fetchAdFail(1009)
            timedOut = true
        }
    }

    @CallSuper
    open fun load(context: Context?, item: AdItem?, listener: AdEventListener?) {
        this.listener = listener
        item?.let { if (it.timeout > 0) handler?.postDelayed(timeoutTask!!, it.timeout) }
    }

    @CallSuper
    abstract fun show(activity: Activity?)

    @CallSuper
    abstract fun onAdLoad(code: Int = 0)

    @CallSuper
    abstract fun fetchAdFail(errorCode: Int, errorMsg: String? = "")

    @CallSuper
    open fun reset() {
        listener = null
        release()
        timedOut = false
    }

    fun release() {
        handler?.removeCallbacks(timeoutTask)
        timeoutTask = null
        handler = null
    }
}
