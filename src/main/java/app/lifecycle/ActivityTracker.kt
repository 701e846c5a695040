/*
 * Forwards pause, resume and destroy callbacks to listeners registered per activity, and tracks
 * whether a BaseHolderActivity or AppActivity is in front. Callers register with addListener,
 * keyed by the activity's hashCode; onActivityDestroyed drops that activity's list after notifying
 * it. For AppActivity it also asks ScreenKeeper to keep the screen on between start and stop, and
 * releases this on destroy.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.ads.util.ScreenKeeper
import com.baidu.mobads.AppActivity
import com.rj.adsdk.jallaLor.view.BaseHolderActivity

object ActivityTracker : Application.ActivityLifecycleCallbacks {
    @Volatile
    var isForeground: Boolean = false

    /**
     * Entries are removed only in onActivityDestroyed, so a listener list lasts as long as its
     * activity.
     */
    val listeners = HashMap<Int, MutableList<ActivityListener?>>()

    fun addListener(activity: Activity?, listener: ActivityListener?) {
        if (activity == null || listener == null) return
        // Duplicates are not filtered, so a listener added twice is notified twice per event.
        var list = listeners[activity.hashCode()]
        if (list == null) list = mutableListOf()
        list.add(listener)
        listeners[activity.hashCode()] = list
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity?) {
        if (activity == null) return
        // Removing before notifying means a destroyed activity's listeners get no further
        // callbacks.
        listeners.remove(activity.hashCode())?.forEach {
            it?.onDestroyed()
        }
        if (activity is AppActivity) {
            ScreenKeeper.releaseKeepScreenOn(activity)
        }
    }

    override fun onActivityPaused(activity: Activity?) {
        if (activity == null) return
        listeners[activity.hashCode()]?.forEach {
            it?.onPaused()
        }
        // Other activity types leave isForeground unchanged, so pausing an unrelated activity does
        // not flip it.
        if (activity is BaseHolderActivity || activity is AppActivity) {
            isForeground = false
        }
    }

    override fun onActivityResumed(activity: Activity?) {
        if (activity == null) return
        listeners[activity.hashCode()]?.forEach {
            it?.onResumed()
        }
        if (activity is BaseHolderActivity || activity is AppActivity) {
            isForeground = true
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

    override fun onActivityStarted(activity: Activity?) {
        if (activity is AppActivity) {
            // 1000 * 60 * 5 = 300000 ms, which is five minutes, computed as Int and then widened
            // to Long.
            ScreenKeeper.keepScreenOn(activity, (1000 * 60 * 5).toLong())
        }
    }

    override fun onActivityStopped(activity: Activity?) {
        if (activity is AppActivity) {
            ScreenKeeper.cancelKeepScreenOn(activity)
        }
    }

    interface ActivityListener {
        fun onPaused()
        fun onResumed()
        fun onDestroyed()
    }
}
