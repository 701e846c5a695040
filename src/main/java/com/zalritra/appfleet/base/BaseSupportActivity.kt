/*
 * Provides the shared screen shell for activities: onCreate inflates a common base layout, puts
 * the subclass layout from getLayoutId into its ff_content frame, then calls initViews. Messages
 * and runnables go through a lazily created KiiHandler that delivers to onHandleMessage, while
 * postToUiThread uses the shared UiHandler instead. Lifecycle hooks report resume and pause to
 * AnalyticsTracker and hand the destroyed activity to the application's ref watcher. Helpers make
 * the status bar transparent and pad a view by its height, and getResources resets the
 * configuration to defaults on each call.
 */
package com.zalritra.appfleet.base

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.zalritra.appfleet.R
import com.zalritra.appfleet.analytics.AnalyticsTracker
import com.zalritra.appfleet.app.AppFleetApplication
import com.zalritra.appfleet.helper.LoadingHelper
import com.zalritra.appfleet.util.NumberParser
import com.zalritra.appfleet.util.StatusBarTinter
import com.zalritra.appfleet.util.UiHandler
import java.lang.ref.SoftReference
import me.yokeyword.fragmentation.SupportActivity

abstract class BaseSupportActivity : SupportActivity() {
    /**
     * Set from LoadingHelper.getInstance in onCreate and attached to this activity;
     * dismissLoadingOrFinish finishes the activity only when it is null.
     */
    open var loadingHelper: LoadingHelper? = null
    private var uiHandler: UiHandler? = null
    open var statusBarTinter: StatusBarTinter? = null
    /**
     * Created on first use, so the Handler binds to the looper of the thread that first sends or
     * posts through it.
     */
    private val mHandler: KiiHandler by lazy {
        KiiHandler(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingHelper = LoadingHelper.getInstance()
        loadingHelper?.attach(this)
        setContentView(R.layout.activity_base)
        val flContent = findViewById<FrameLayout>(R.id.ff_content)
        // Clearing the frame first keeps exactly one subclass layout inside it; that layout is
        // inflated without a parent, so its root layout params are not applied and the frame's
        // defaults are used.
        flContent?.removeAllViews()
        findViewById<FrameLayout>(R.id.ff_content)?.addView(
            LayoutInflater.from(this@BaseSupportActivity)
                .inflate(
                    getLayoutId(),
                    null,
                    false
                )
        )
        // Runs only after the subclass layout is in place, so findViewById inside initViews can
        // reach its views.
        initViews()
        findViewById<RelativeLayout>(R.id.rly_back)?.setOnClickListener {
            super.f()
        }
        findViewById<RelativeLayout>(R.id.rly_share)?.setOnClickListener(NoOpClickListener)
    }

    protected abstract fun getLayoutId(): Int
    protected abstract fun initViews()
    override fun onResume() {
        super.onResume()
        AnalyticsTracker.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsTracker.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (AppFleetApplication.getInstance() != null && AppFleetApplication.getInstance()
                .getRefWatcher() != null
        ) {
            AppFleetApplication.getInstance()!!.getRefWatcher()!!.watch(this)
        }
    }

    fun dismissLoadingOrFinish() {
        if (loadingHelper != null) {
            loadingHelper?.dismiss()
        } else {
            finish()
        }
    }

    override fun f() {
        super.f()
    }

    open fun onHandleMessage(message: Message) {

    }

    protected fun sendMessageDelayed(msgId: Int, delayMillis: Long) {
        sendMessageWithData(msgId, null, delayMillis)
    }

    /**
     * A delay of zero or less sends at once; the Bundle may be null, and the message reaches
     * onHandleMessage only while KiiHandler still holds this activity.
     */
    protected fun sendMessageWithData(msgId: Int, data: Bundle?, delayMillis: Long) {
        val msg = Message()
        msg.what = msgId
        msg.data = data
        if (delayMillis > 0) {
            mHandler.sendMessageDelayed(msg, delayMillis)
        } else {
            mHandler.sendMessage(msg)
        }
    }

    protected fun removeMessages(msgId: Int) {
        mHandler.removeMessages(msgId)
    }

    fun post(runnable: Runnable) {
        postDelayed(runnable, 0)
    }

    /**
     * A null runnable is ignored; runnables run on the handler's looper and do not pass through
     * onHandleMessage.
     */
    fun postDelayed(runnable: Runnable?, delayMillis: Long) {
        if (runnable != null) {
            if (delayMillis > 0) {
                mHandler.postDelayed(runnable, delayMillis)
            } else {
                mHandler.post(runnable)
            }
        }
    }

    fun postToUiThread(runnable: Runnable) {
        if (uiHandler == null) {
            uiHandler = UiHandler.getInstance()
        }
        uiHandler?.post(runnable)
    }

    /**
     * From Lollipop the layout extends under a transparent status bar; on KitKat the
     * translucent-status flag is set and a StatusBarTinter paints the bar transparent. Older
     * versions are left untouched.
     */
    protected fun setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView: View = window.decorView
            val option: Int = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)

            val winParams: WindowManager.LayoutParams = window.attributes
            val bits: Int = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            winParams.flags = winParams.flags or bits;
            window.attributes = winParams
            statusBarTinter = StatusBarTinter(this)
            statusBarTinter?.setTintEnabled(true)
            statusBarTinter?.setTintColor(Color.TRANSPARENT)
        }
    }

    /**
     * Replaces the top padding with the status bar height and grows a fixed height by the same
     * amount, so a 150px view under a 72px bar gets 72px top padding and 222px height;
     * wrap_content and match_parent heights are kept. Null views, pre-KitKat and a zero height
     * change nothing.
     */
    fun setClipPaddingView(v: View?) {
        if (v == null) {
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        val h = getStatusBarHeight()
        if (h <= 0) {
            return
        }
        v.setPadding(v.paddingLeft, h, v.paddingRight, v.paddingBottom)
        if (v.layoutParams.height != WindowManager.LayoutParams.WRAP_CONTENT
            && v.layoutParams.height != WindowManager.LayoutParams.MATCH_PARENT
        ) {
            v.layoutParams.height = v.layoutParams.height + h
        }
    }

    /**
     * Takes the top of the visible window frame; when that is 0, as before layout, it reads the
     * platform's internal status_bar_height id by reflection, parses it with NumberParser and
     * resolves the pixel size. Any failure is printed and 0 is returned.
     */
    private fun getStatusBarHeight(): Int {
        val frame = Rect()
        window.decorView.getWindowVisibleDisplayFrame(frame)
        var statusBarHeight = frame.top
        if (statusBarHeight == 0) {
            try {
                val cls = Class.forName("com.android.internal.R\$dimen")
                val obj = cls.newInstance()
                val id = cls.getField("status_bar_height")[obj].toString()
                val x = NumberParser.parseInt(id)
                statusBarHeight = resources.getDimensionPixelSize(x)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return statusBarHeight
    }

    /**
     * Resets the configuration to defaults, such as a font scale of 1, on every call, so the
     * system font size does not change this activity's resources.
     */
    override fun getResources(): Resources {
        val res: Resources = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }

    private class KiiHandler(baseActivity: BaseSupportActivity) : Handler() {
        // 这里持有 Activity 的软引用
        private val activityRef = SoftReference<BaseSupportActivity>(baseActivity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null) {
                activity.onHandleMessage(msg)
            }
        }
    }
}
