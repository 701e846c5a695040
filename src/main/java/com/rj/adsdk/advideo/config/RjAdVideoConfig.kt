/*
 * Collects rewarded-video settings through a fluent Builder and turns up to four ad ids into one
 * AdStrategy. The Builder's setters only store values. build() copies the activity, position and
 * callback across and assembles the strategy, so a setter only takes effect if it is called before
 * build(). The config's strategy is null when no id was given.
 */
package com.rj.adsdk.advideo.config

import android.app.Activity
import androidx.annotation.Keep
import com.rj.adsdk.advideo.callback.RjAdVideoCallback
import com.rj.adsdk.entity.AdStrategy

/**
 * 广告配置信息
 */
class RjAdVideoConfig {
    //视频广告加载需要activity
    var activity: Activity? = null
    /**
     * Set only by Builder.build(). It is null when every ad id was null or blank, so readers must
     * handle a config that has nothing to load.
     */
    var strategy: AdStrategy? = null
    var adPos = 0
    var callback: RjAdVideoCallback? = null


    class Builder {
        //视频广告加载需要activity
        private var activity: Activity? = null

        //穿山甲的广告id
        private var csjAdId: String? = null

        //广点通的广告id
        private var gdtAdId: String? = null

        //华云的广告id
        private var hyAdId: String? = null

        //百度广告id
        private var bdAdId: String? = null
        private var callback: RjAdVideoCallback? = null

        private var adPos = 0
        @Keep
        fun setActivity(activity: Activity?): Builder {
            this.activity = activity
            return this
        }

        @Keep
        fun setCsjAdId(adId: String?): Builder {
            this.csjAdId = adId
            return this
        }

        @Keep
        fun setGdtAdId(adId: String?): Builder {
            this.gdtAdId = adId
            return this
        }

        @Keep
        fun setHyAdId(adId: String?): Builder {
            this.hyAdId = adId
            return this
        }

        @Keep
        fun setBdAdId(adId: String?): Builder {
            this.bdAdId = adId
            return this
        }

        @Keep
        fun setAdPos(adPos: Int): Builder {
            this.adPos = adPos
            return this
        }

        @Keep
        fun setVideoCallback(adCallback: RjAdVideoCallback?): Builder {
            callback = adCallback
            return this
        }

        @Keep
        fun build(): RjAdVideoConfig {
            // Ids are added in the fixed order csj, gdt, bd, hy, with codes 1, 2, 4, 3 and a 4000
            // ms timeout each; null or blank ids are skipped. For example, setting only gdt "x"
            // and hy "y" gives the item list [2, 3] inside a strategy with a 6000 ms total
            // timeout.
            val videoAds: MutableList<AdStrategy.AdItem> = ArrayList()
            if (!csjAdId.isNullOrBlank()) {
                videoAds.add(AdStrategy.AdItem(1, csjAdId, timeout = 4000L))
            }
            if (!gdtAdId.isNullOrBlank()) {
                videoAds.add(AdStrategy.AdItem(2, gdtAdId, timeout = 4000L))
            }
            if (!bdAdId.isNullOrBlank()) {
                videoAds.add(AdStrategy.AdItem(4, bdAdId, timeout = 4000L))
            }
            if (!hyAdId.isNullOrBlank()) {
                videoAds.add(AdStrategy.AdItem(3, hyAdId, timeout = 4000L))
            }
            val config = RjAdVideoConfig()
            config.activity = activity
            config.adPos = adPos
            config.strategy =
                if (videoAds.isNotEmpty()) AdStrategy(0, adList = videoAds, totalTimeout = 6000L) else null
            config.callback = callback
            return config
        }
    }
}
