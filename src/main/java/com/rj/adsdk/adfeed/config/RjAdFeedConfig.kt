/*
 * Holds the settings for one feed ad request: activity, container, position, width, callback and
 * an AdStrategy that lists the ad ids to try. The nested Builder gathers values through chained
 * setters, and build() copies them into a new config. For each non-blank id, build() adds one
 * AdStrategy.AdItem, csj first and then gdt, and wraps the items in a strategy with a fixed total
 * timeout. Subclasses override getAdType to report their own type, while the other fields are
 * shared.
 */
package com.rj.adsdk.adfeed.config

import android.app.Activity
import android.view.ViewGroup
import androidx.annotation.Keep
import app.util.AdUtils
import com.rj.adsdk.adfeed.callback.RjAdFeedCallback
import com.rj.adsdk.entity.AdStrategy

/**
 * Ad feed config
 *
 */
open class RjAdFeedConfig {

    /**
     * Ad type
     */
    private var adType: Int = 1

    /**
     * Stays null on a config made directly; build() always assigns a strategy here, even when it
     * has no items.
     */
    var strategy: AdStrategy? = null
    var activity: Activity? = null

    /**
     * Container
     *
     */
    var  container: ViewGroup? = null

    /**
     * Ad pos
     *
     */
    var adPos: Int = 0

    /**
     * Width
     *
     */
    var width: Float = AdUtils.pxToDp(AdUtils.getScreenWidth().toFloat())

    /**
     * Callback
     *
     */
    var callback: RjAdFeedCallback? = null

    /**
     * Open so RjAdInterstitialConfig can report its own type; here it returns the private adType,
     * which is always 1 because nothing in this class changes it.
     */
    open fun getAdType(): Int = adType


    class Builder {
        private var activity: Activity? = null
        private var container: ViewGroup? = null
        /**
         * Unlike the config's own default of 0, a builder whose setAdPos is never called passes -1
         * to the config.
         */
        private var adPos: Int = -1
        /**
         * -1 marks "not set". build() only copies a positive width, so the config then keeps its
         * screen-width default in dp.
         */
        private var width: Float = -1f
        private var csjAdId: String? = null
        private var gdtAdId: String? = null
        private var callback: RjAdFeedCallback? = null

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
        fun setAdPos(adPos: Int): Builder {
            this.adPos = adPos
            return this
        }

        @Keep
        fun setWidth(width: Float): Builder {
            this.width = width
            return this
        }

        @Keep
        fun setCallback(callback: RjAdFeedCallback?): Builder {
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
        fun build(): RjAdFeedConfig {
            val c = RjAdFeedConfig()
            c.activity = activity
            c.container = container
            c.adPos = adPos
            c.callback = callback
            // For example, setWidth(0f) or no call keeps the screen width, while setWidth(320f)
            // makes the config width 320.
            if (width > 0) {
                c.width = width
            }
            val adList = ArrayList<AdStrategy.AdItem>()
            // Null, empty or whitespace-only ids add no item; each item gets a 5000 ms timeout
            // and a validPeriodToShow of 5400.
            csjAdId?.takeIf { it.isNotBlank() }?.run {
                adList.add(
                    AdStrategy.AdItem(
                        1,
                        this,
                        timeout = 5 * 1000L,
                        validPeriodToShow = 5400)
                )
            }

            gdtAdId?.takeIf { it.isNotBlank() }?.run {
                adList.add(
                    AdStrategy.AdItem(
                        2,
                        this,
                        timeout = 5 * 1000L,
                        validPeriodToShow = 5400))
            }

            val strategy = AdStrategy()
            // If both ids are missing or blank, adList becomes null rather than an empty list.
            strategy.adList = if (adList.size <= 0) null else adList
            // 10 * 1000L is 10000 ms, twice the 5000 ms timeout of each item.
            strategy.totalTimeout = 10 * 1000L
            c.strategy = strategy
            return c
        }
    }
}
