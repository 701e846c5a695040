/*
 * Hosts a side floating ad that the ad SDK renders into this FrameLayout, and slides it mostly out
 * of view while content scrolls. loadAd runs one request at a time, guarded by loading and
 * presented, and the SDK callbacks move the view to presented or back through reset. onScrollStart
 * animates the view out and cancels any queued return, and onScrollStop queues slideInRunnable to
 * bring it back after one second. When that slide-back ends at rest, resume re-checks the hidden
 * setting before the ad stays on screen.
 */
package com.rj.huangli.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.rj.adsdk.adInteractive.callback.RjAdInteractiveCallback
import com.rj.adsdk.adInteractive.config.RjAdInteractiveConfig
import com.rj.adsdk.open.RjAdSdk
import com.rj.huangli.R
import com.rj.huangli.prefs.CommonConfigPrefs
import com.rj.huangli.utils.DensityUtils

/**
 * <pre>
 *     @desc   : 作为侧边小浮窗的广告
 * </pre>
 */
class AdSideView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {


    private var loading = false
    private var presented = false
    /**
     * True while the slide-out animation runs, so repeated onScrollStart calls do not restart it.
     */
    private var animating = false

    /**
     * True while the slide-back animation runs; onScrollStop then drops the queued runnable
     * instead of posting another.
     */
    private var slideRunning = false


    fun loadAd(position: Int) {
        // Ignores repeat calls while a request is pending or an ad is already showing.
        if (loading || presented) {
            return
        }
        loading = true
        if (CommonConfigPrefs.isPayUserHidden()) {
            // 被隐藏了,就不进行广告显示
            reset()
            return
        }
        isVisible = true
        RjAdSdk.showAdInteractive(
                RjAdInteractiveConfig.Builder()
                        .setAdPos(position)
                        .setContainer(this)
                        .setCallback(object : RjAdInteractiveCallback {
                            override fun onAdFail(code: Int) {
                                reset()
                            }

                            override fun onAdPresent() {
                                loading = false
                                presented = true
                                isVisible = true
                            }

                            // Closing clears all state, so a later loadAd can load a new ad.
                            override fun onAdClose() {
                                reset()
                            }

                            override fun onAdClick() {
                            }
                        }).build()
        )
    }


    private fun reset() {
        loading = false
        presented = false
        isVisible = false
    }

    /**
     * 把view大部分移到外面并变为半透明
     */
    fun onScrollStart() {
        // Nothing is shown yet, so there is nothing to slide.
        if (!presented) {
            return
        }
        val margin = if (resources != null) {
            resources.getDimensionPixelOffset(R.dimen.ad_side_icon_margin_right)
        } else {
            DensityUtils.dp2px(6f)
        }
        // Example: a 90 px wide view with a 6 px margin gives 90 × 0.667 + 6 = 66.03 px of shift
        // to the right.
        val targetX = width * 0.667f + margin

        // Exact float comparison: once a finished slide-out has left translationX at targetX,
        // further calls return early.
        if (animating || translationX == targetX) {
            return
        }
        // Cancels a queued slide-back and clears slideRunning, because this animation takes over
        // translationX and alpha from any slide-back still in progress.
        pause()
        slideRunning = false
        animating = true
        this.animate().translationX(targetX).alpha(0.60f)
                .setDuration(500)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        animating = false
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        animating = false
                    }
                })
                .start()
    }


    /**
     * 延迟执行滑回原位的动画
     */
    fun onScrollStop() {
        if (!presented) {
            return
        }
        // Already sliding back or already at rest, so any queued return is dropped; otherwise the
        // return starts 1000 ms after scrolling stops.
        if (slideRunning || translationX == 0f) {
            removeCallbacks(slideInRunnable)
        } else {
            postDelayed(slideInRunnable, 1000)
        }
    }

    fun resume() {
        // If the ad is still shown and not hidden, the return is scheduled again; otherwise all
        // state is cleared and the view is hidden.
        if (presented && !CommonConfigPrefs.isPayUserHidden()) {
            onScrollStop()
        } else {
            reset()
        }
    }

    fun pause() {
        // Only removes the queued slide-back; an animation already running goes on.
        removeCallbacks(slideInRunnable)
    }


    private val slideInRunnable = object : Runnable {
        override fun run() {
            slideRunning = true
            this@AdSideView.animate().translationX(0f).alpha(1.0f)
                    .setDuration(500)
                    .setListener(object : AnimatorListenerAdapter() {

                        override fun onAnimationCancel(animation: Animator?) {
                            slideRunning = false
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            slideRunning = false
                            // The check matters because a slide-out started meanwhile can replace
                            // this animation; at rest, resume re-checks the hidden setting, and
                            // through onScrollStop it drops any queued runnable.
                            if (translationX == 0f) {
                                resume()
                            }
                        }
                    })
                    .start()
        }
    }
}
