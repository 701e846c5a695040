/*
 * A FrameLayout holding one image that plays a loading GIF from the app's assets while it is
 * visible.
 */
package com.rj.adsdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.Keep

import app.util.AdUtils

import com.rj.adsdk.R

@Keep
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val mIvLoading: ImageView

    init {
        View.inflate(context, R.layout.rjad_view_loading, this)
        mIvLoading = findViewById(R.id.rjad_iv_loading)
    }

    /**
     * Each show reloads the GIF through AdUtils.loadGif. Hiding clears the drawable before setting
     * GONE, so the next show loads it again.
     */
    fun setVisibility(visible: Boolean) {
        visibility = if (visible) {
            AdUtils.loadGif(context, "file:///android_asset/rjad_web_loading.gif", mIvLoading)
            View.VISIBLE
        } else {
            mIvLoading.setImageDrawable(null)
            View.GONE
        }
    }
}
