/*
 * Describes how ads are loaded for one rule: a list of AdItem sources with per-source timeouts,
 * counts and validity periods, plus a total timeout and an on/off switch. A strategy records when
 * it was saved and counts as active only within its period, in seconds, after that time. The
 * companion holds the style codes and default timeouts and periods, and the total timeout defaults
 * to the video value.
 */
package com.rj.adsdk.entity

/**
 * 广告载入策略
 */
open class AdStrategy (
    var adRuleId: Int = 0,         //广告规则id或者对应数据源id
    var adList: List<AdItem>? = null,
    var adSwitch: Int = 1,         //本策略的开关
    var totalTimeout: Long = DEFAULT_TIMEOUT_VIDEO_TOTAL,     //总超时毫秒数
    var statisticEvent: String?= null,
    /**
     * 策略有效期（单位为秒），默认10分钟
     */
    var adStrategyPeriod: Int = 10 * 60,
    /**
     * 策略保存时间戳，用于判断策略有效性
     */
    var timestamp: Long = System.currentTimeMillis()
) {

    /**
     * Integer division turns elapsed milliseconds into whole seconds: with the default 600-second
     * period, 599999 ms gives 599 and is active, while 601000 ms gives 601 and is not. A timestamp
     * later than the current clock gives a negative value and counts as inactive.
     */
    fun isStrategyActive(): Boolean {
        val time = (System.currentTimeMillis() - timestamp) / 1000
        return time in 0..adStrategyPeriod.toLong()
    }

    /**
     * One ad source entry; timeout is in milliseconds while both valid periods are in seconds.
     */
    class AdItem (
        var adSource: Int = 0,
        var adId: String? = null,

        /**
         * 样式(AD_STYLE_BIGIMG大图，AD_STYLE_IMGTEXT图文)
          */
        var adStyle: Int = AD_STYLE_BIGIMG,

        /**
         * 单广告源超时时间
         */
        var timeout: Long = 3 * 1000L,
        /**
         * 需要加载的广告条数
         */
        var adCount: Int = 1,
        /**
         * 广告有效期，到达这个有效期后，展示下一条广告（单位为秒）
         */
        var validPeriodToShow: Int = 0,
        /**
         * 刷新广告有效期，到达这个有效期后，刷新广告（单位为秒）
         */
        var validPeriodToRefresh: Int = 0,
        /**
         * 视频时长筛选
         */
        var videoDurationLimit: Int = 8
    )


    companion object {

        const val AD_STYLE_BIGIMG = 1
        const val AD_STYLE_IMGTEXT = 2

        /**
         * 默认插屏广告超时时间
         */
        const val DEFAULT_TIMEOUT_INTERSTITIAL_TOTAL = 10 * 1000L
        const val DEFAULT_TIMEOUT_INTERSTITIAL_SINGLE = 5 * 1000L

        /**
         * 默认激励广告超时时间
         */
        const val DEFAULT_TIMEOUT_VIDEO_TOTAL = 6 * 1000L
        const val DEFAULT_TIMEOUT_VIDEO_SINGLE = 4 * 1000L

        /**
         * 默认bannerFeed广告的超时时间
         */
        const val DEFAULT_TIMEOUT_FEED_TOTAL = 10 * 1000L
        const val DEFAULT_TIMEOUT_FEED_SINGLE = 5 * 1000L

        /**
         * 默认CSJ广告有效期和刷新时间
         */
        const val DEFAULT_VALID_PERIOD_TO_SHOW_CSJ: Int = 60 * 60 //1小时
        const val DEFAULT_VALID_PERIOD_TO_REFRESH_CSJ: Int = 90 * 60   //1.5小时

        /**
         * 默认GDT广告有效期和刷新时间
         */
        const val DEFAULT_VALID_PERIOD_TO_SHOW_GDT: Int = 45 * 60 //45分钟
        const val DEFAULT_VALID_PERIOD_TO_REFRESH_GDT: Int = 90 * 60   //1.5小时

        /**
         * 默认HY、XY广告有效期
         */
        const val DEFAULT_VALID_PERIOD_TO_SHOW_HY: Int = 0
        const val DEFAULT_VALID_PERIOD_TO_SHOW_XY: Int = 60 * 60 //1小时

    }


}
