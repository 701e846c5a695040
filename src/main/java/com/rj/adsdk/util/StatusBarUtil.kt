/*
 * Top-level helpers that prepare an activity window for drawing under a transparent status bar.
 * setStatusBarTransparent clears the translucent flag and lays content out behind the bar.
 * setClipToPadding then pushes a view down by the height that getStatusBarHeight returns.
 * setStatusBarMode chooses dark or light bar icons, using the platform flag on M and above and,
 * below M, one of two vendor-specific reflection helpers. Both reflection helpers catch every
 * Throwable and return false when the vendor field or method is absent.
 */
package com.rj.adsdk.util

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.Keep
import app.util.AdUtils
import app.util.SdkVersion
import com.rj.adsdk.R

/**
 * The top of the visible display frame gives the bar height. When that top is 0, the height is
 * read by reflection from the internal status_bar_height dimension, and any failure leaves 0.
 */
fun getStatusBarHeight(window: Window, view: View): Int {
    val rect = Rect()
    window.decorView.getWindowVisibleDisplayFrame(rect)
    var status = rect.top
    if (status == 0) {
        try {
            val c = Class.forName("com.android.internal.R\$dimen")
            val ob = c.newInstance()
            val idStr = c.getField("status_bar_height").get(ob).toString()
            // A non-numeric id becomes 0; getDimensionPixelSize(0) then throws, the catch swallows
            // it, and the result stays 0.
            val id = idStr.toIntOrNull() ?: 0
            status = view.resources.getDimensionPixelSize(id)
        } catch (_: Throwable) {
        }
    }
    return status
}

/**
 * setExtraFlags takes a value and a mask; passing darkFlag as the mask with 0 as the value clears
 * only that bit.
 */
fun setMiuiStatusBarDarkMode(window: Window?, darkMode: Boolean): Boolean {
    if (window == null) return false
    try {
        val clazz = window.javaClass
        val layoutParamsClassName = "android.view.MiuiWindowManager\$LayoutParams"
        val layoutParamsClass = Class.forName(layoutParamsClassName)
        val field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
        val darkFlag = field.getInt(layoutParamsClass)
        val method = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE)
        method.invoke(window, if (darkMode) darkFlag else 0, darkFlag)
        return true
    } catch (_: Throwable) {
    }
    return false
}

/**
 * Reads the private flags field, sets or clears the dark-icon bit, and reassigns window.attributes
 * so that the window applies the change. For example, flags 0b0100 with a bit of 0b0001 become
 * 0b0101 for dark and 0b0100 for light.
 */
fun setMeizuStatusBarDarkMode(window: Window?, darkMode: Boolean): Boolean {
    if (window == null) return false
    try {
        val lp = window.attributes
        val field1 = WindowManager.LayoutParams::class.java
            .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
        val field2 = WindowManager.LayoutParams::class.java
            .getDeclaredField("meizuFlags")
        field1.isAccessible = true
        field2.isAccessible = true
        // A static field, so the receiver is null.
        val darkFlag = field1.getInt(null)
        var value = field2.getInt(lp)
        value = if (darkMode) value or darkFlag else value and darkFlag.inv()
        field2.setInt(lp, value)
        window.attributes = lp
        return true
    } catch (_: Throwable) {
    }
    return false
}

@Keep
fun setClipToPadding(window: Window?, view: View?) {
    if (window == null || view == null) return
    // status bar
    val statusHeight = getStatusBarHeight(window, view)
    // If the height is 0 or less, the view is left untouched.
    val status = if (statusHeight > 0) statusHeight else return
    // padding
    view.setPadding(
        view.paddingLeft,
        view.paddingTop + status,
        view.paddingRight,
        view.paddingBottom
    )
    // height
    val height = view.layoutParams.height
    // Only fixed pixel heights grow. A 200 px view under a 60 px bar becomes 260 px, while
    // wrap_content and match_parent are left as they are.
    val heightValue = if (height == ViewGroup.LayoutParams.WRAP_CONTENT ||
        height == ViewGroup.LayoutParams.MATCH_PARENT
    ) null else height
    heightValue?.let {
        view.layoutParams.height = it + status
    }
    // mock
    if (!SdkVersion.isAtLeastM && !AdUtils.isMiui() && !AdUtils.isFlyme()) {
        val windowDecorView = window.decorView
        val decorMockView = windowDecorView as? ViewGroup
        decorMockView?.let {
            val mockStatus = View(view.context).apply {
                setBackgroundResource(R.color.rjad_status_bar_color)
            }
            // A width of -1 is MATCH_PARENT.
            it.addView(mockStatus, ViewGroup.LayoutParams(-1, status))
        }
    }
}

@Keep
fun setStatusBarMode(window: Window?, isDark: Boolean) {
    window?.apply {
        if (SdkVersion.isAtLeastM) {
            // This replaces the whole visibility value: after setStatusBarTransparent, isDark=true
            // leaves FULLSCREEN|LIGHT_STATUS_BAR and drops LAYOUT_STABLE, so the two calls must be
            // made in that order.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    (if (isDark) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        } else if (AdUtils.isMiui()) {
            // The boolean result is ignored, so on devices without support nothing changes and
            // nothing is reported.
            setMiuiStatusBarDarkMode(window, isDark)
        } else if (AdUtils.isFlyme()) {
            setMeizuStatusBarDarkMode(window, isDark)
        }
    }
}

@Keep
fun setStatusBarTransparent(window: Window?) {
    window?.apply {
        // statusBarColor only takes effect once translucency is cleared and the window draws its
        // own system bar backgrounds.
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        statusBarColor = Color.TRANSPARENT

        // On P and above, content may also extend into a short-edge display cutout.
        if (SdkVersion.isAtLeastP) {
            attributes = attributes.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }
}
