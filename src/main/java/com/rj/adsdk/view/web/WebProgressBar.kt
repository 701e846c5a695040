package com.rj.adsdk.view.web

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.rj.adsdk.R

/**
 * Horizontal bar whose image width tracks a 0..100 percentage of this layout's measured width.
 */
class WebProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var containerWidth: Int = 0
    private var progress: Float = 0f
    private var progressImage: ImageView? = null

    init {
        initView()
    }

    private fun initView() {
        progressImage = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            addView(this, LayoutParams(-1, -2))
            setImageResource(R.drawable.rjad_web_bg_progress)
        }
    }

    private fun updateWidth() {
        progressImage?.apply {
            layoutParams?.apply {
                // Percentage of the container width, e.g. progress 40 with a 600 px container
                // gives 240 px.
                width = (progress / 100F * containerWidth).toInt()
            }
            // Reassigning the params is what requests a new layout; editing the width field alone
            // does not.
            layoutParams = layoutParams
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Width is only known after layout; earlier setProgress calls are applied here, on a changed
        // frame only: reassigning the params requests a layout, so doing it on every pass never settles.
        containerWidth = width
        if (changed) updateWidth()
    }

    fun setProgress(progress: Float) {
        // Clamped to 0..100 so the bar never goes negative or wider than its container.
        this.progress = progress.coerceAtLeast(0f).coerceAtMost(100f)
        if (containerWidth > 0) {
            updateWidth()
        }
    }
}
