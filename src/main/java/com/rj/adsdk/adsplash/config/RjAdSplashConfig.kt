/*
 * Holds the settings for a splash ad: activity, container, skip view, position, bottom space,
 * hot-start flag, callback and an AdStrategy. The nested Builder gathers values through chained
 * setters, and build() copies them into a new config. For each non-blank id, build() adds one
 * AdItem in the order csj, gdt, xy, passing only the type and id, so the timeout and display
 * period take AdItem's defaults. Unlike the feed and interstitial builders, this one sets no
 * totalTimeout, and it leaves adList untouched when no id is given. strategy is lateinit: build()
 * always assigns it, but on a config made directly, reading strategy before it is set throws
 * UninitializedPropertyAccessException.
 */
package com.rj.adsdk.adsplash.config

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import com.rj.adsdk.adsplash.callback.RjAdSplashCallback
import com.rj.adsdk.entity.AdStrategy

/**
 * Ad splash config
 *
 * @constructor Create empty Rj ad splash config
 */
class RjAdSplashConfig {
    /**
     * Strategy
     *
     */
    lateinit var strategy: AdStrategy

    /**
     * Activity
     *
     */
    @JvmField var activity: Activity? = null

    /**
     * Container
     *
     */
    @JvmField var container: ViewGroup? = null

    /**
     * Skip view
     *
     */
    @JvmField var skipView: View? = null

    /**
     * Ad pos
     *
     */
    @JvmField var adPos: Int = 0

    /**
     * Bottom space
     *
     */
    @JvmField var bottomSpace = 0

    /**
     * Is hot start
     *
     */
    var isHotStart = false

    /**
     * Callback
     *
     */
    @JvmField var callback: RjAdSplashCallback? = null

    class Builder {
        private var activity: Activity? = null
        private var container: ViewGroup? = null
        private var skipView: View? = null
        private var csjAdId: String? = null
        private var gdtAdId: String? = null
        private var xyAdId: String? = null
        /**
         * Passed to the config unchanged, so a builder whose setAdPos is never called yields adPos
         * -1, not the config's default of 0.
         */
        private var adPos: Int = -1
        private var bottomSpace: Int = 0
        private var isHotStart: Boolean = false
        private var callback: RjAdSplashCallback? = null

        @Keep
        fun setActivity(activity: Activity?): Builder {
            this.activity = activity
            return this
        }

        @Keep
        fun setContainer(container: ViewGroup?): Builder {
            this.container = container
            return this
        }

        @Keep
        fun setSkipView(skipView: View?): Builder {
            this.skipView = skipView
            return this
        }

        @Keep
        fun setAdPos(adPos: Int): Builder {
            this.adPos = adPos
            return this
        }

        @Keep
        fun setBottomSpace(bottomSpace: Int): Builder {
            this.bottomSpace = bottomSpace
            return this
        }

        @Keep
        fun setIsHotStart(isHotStart: Boolean): Builder {
            // On the config, isHotStart has no @JvmField, unlike the other fields. Java callers
            // therefore reach it through isHotStart() and setHotStart() rather than as a field.
            this.isHotStart = isHotStart
            return this
        }

        @Keep
        fun setCallback(callback: RjAdSplashCallback?): Builder {
            this.callback = callback
            return this
        }

        @Keep
        fun setCsjAdId(csjAdId: String?): Builder {
            this.csjAdId = csjAdId
            return this
        }

        @Keep
        fun setGdtAdId(gdtAdId: String?): Builder {
            this.gdtAdId = gdtAdId
            return this
        }

        @Keep
        fun setXyAdId(xyAdId: String?): Builder {
            this.xyAdId = xyAdId
            return this
        }

        @Keep
        fun build(): RjAdSplashConfig {
            val config = RjAdSplashConfig()
            config.adPos = this.adPos
            val strategy = AdStrategy()
            val adList = ArrayList<AdStrategy.AdItem>()
            // Only the type and id are given here, so any other AdItem parameters keep their
            // declared defaults.
            csjAdId?.takeIf { it.isNotBlank() }?.run {
                adList.add(
                    AdStrategy.AdItem(
                        1,
                        this,
                    )
                )
            }

            gdtAdId?.takeIf { it.isNotBlank() }?.run {
                adList.add(
                    AdStrategy.AdItem(
                        2,
                        this,
                    )
                )
            }

            xyAdId?.takeIf { it.isNotBlank() }?.run {
                adList.add(
                    AdStrategy.AdItem(
                        5,
                        this,
                    )
                )
            }

            // When no id was usable, adList keeps whatever value a new AdStrategy starts with,
            // rather than an empty list.
            if (adList.size > 0) {
                strategy.adList = adList
            }

            // The assignments have no order dependence, because the config has no logic of its
            // own. They only have to finish before the config is returned.
            config.strategy = strategy
            config.activity = activity
            config.container = container
            config.skipView = skipView
            config.bottomSpace = bottomSpace
            config.isHotStart = isHotStart
            config.callback = callback
            return config
        }
    }
}
