/*
 * Adapts the feed config for interstitial ads: getAdType reports interstitialAdType (2) instead of
 * 1, and the Builder fills the inherited activity, adPos, callback and strategy fields. build()
 * adds one AdItem for each non-blank id in the fixed order gdt, csj, xy, hy, whatever order the
 * setters were called in. Each item has a 5000 ms timeout. The items go into an
 * AdInterstitialStrategy with a 10000 ms total timeout. This builder never sets the container or
 * width, so width keeps the screen-width default inherited from RjAdFeedConfig.
 */
package com.rj.adsdk.adinterstitial.config

import android.app.Activity
import androidx.annotation.Keep
import com.rj.adsdk.adfeed.config.RjAdFeedConfig
import com.rj.adsdk.adinterstitial.callback.RjAdInterstitialCallback
import com.rj.adsdk.entity.AdInterstitialStrategy
import com.rj.adsdk.entity.AdStrategy

/**
 * Ad interstitial config
 */
class RjAdInterstitialConfig : RjAdFeedConfig() {

    // 插屏Ad类型
    var interstitialAdType = 2

    /**
     * interstitialAdType is a public var, so assigning it after build changes what getAdType
     * returns.
     */
    override fun getAdType(): Int = interstitialAdType

    class Builder {
        private var activity: Activity? = null
        /**
         * Passed to the config unchanged, so a builder whose setAdPos is never called yields adPos
         * -1.
         */
        private var adPos: Int = -1
        private var callback: RjAdInterstitialCallback? = null
        private var gdtAdId: String? = null
        private var hyAdId: String? = null
        private var csjAdId: String? = null
        private var xyAdId: String? = null

        @Keep
        fun setActivity(activity: Activity?): Builder {
            this.activity = activity
            return this
        }

        @Keep
        fun setAdPos(adPos: Int): Builder {
            this.adPos = adPos
            return this
        }

        @Keep
        fun setCallback(callback: RjAdInterstitialCallback?): Builder {
            this.callback = callback
            return this
        }

        @Keep
        fun setGdtAdId(gdtAdId: String?): Builder {
            this.gdtAdId = gdtAdId
            return this
        }

        @Keep
        fun setHyAdId(hyAdId: String?): Builder {
            this.hyAdId = hyAdId
            return this
        }

        @Keep
        fun setCsjAdId(csjAdId: String?): Builder {
            this.csjAdId = csjAdId
            return this
        }
        @Keep
        fun setXyAdId(xyAdId: String?): Builder {
            this.xyAdId = xyAdId
            return this
        }


        @Keep
        fun build(): RjAdInterstitialConfig {
            // Inside apply, a plain "this" is the new config, so the builder's fields must be read
            // through this@Builder. Without that qualifier, names such as activity would resolve
            // to the config's own properties.
            return RjAdInterstitialConfig().apply {
                this.activity = this@Builder.activity
                this.adPos = this@Builder.adPos
                this.callback = this@Builder.callback
                val adList = ArrayList<AdStrategy.AdItem>()
                // Inside run, "this" is the trimmed-check-passed id string itself, and it becomes
                // the item's id.
                this@Builder.gdtAdId?.takeIf { it.isNotBlank() }?.run {
                    // validPeriodToShow 60 * 45 is 2700, shorter than the 3600 used for csj and xy.
                    adList.add(
                        AdStrategy.AdItem(
                            2,
                            this,
                            timeout = 5 * 1000L,
                            validPeriodToShow = 60 * 45,
                        )
                    )
                }

                this@Builder.csjAdId?.takeIf { it.isNotBlank() }?.run {
                    adList.add(
                        AdStrategy.AdItem(
                            1,
                            this,
                            timeout = 5 * 1000L,
                            validPeriodToShow = 3600,
                        )
                    )
                }

                this@Builder.xyAdId?.takeIf { it.isNotBlank() }?.run {
                    adList.add(
                        AdStrategy.AdItem(
                            5,
                            this,
                            timeout = 5 * 1000L,
                            validPeriodToShow = 3600,
                        )
                    )
                }

                // The hy item is the only one with validPeriodToShow 0.
                this@Builder.hyAdId?.takeIf { it.isNotBlank() }?.run {
                    adList.add(
                        AdStrategy.AdItem(
                            3,
                            this,
                            timeout = 5 * 1000L,
                            validPeriodToShow = 0,
                        )
                    )
                }

                // The strategy is an AdInterstitialStrategy, stored in the inherited strategy
                // field. An empty list is stored as null. For example, setting only csj and hy
                // gives [type 1 with 3600, type 3 with 0].
                this.strategy = AdInterstitialStrategy().apply {
                    this.totalTimeout = 10 * 1000L
                    this.adList = if (adList.size <= 0) null else adList
                }
            }
        }
    }
}
