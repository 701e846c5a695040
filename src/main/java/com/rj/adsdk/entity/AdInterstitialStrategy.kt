/*
 * Holds an interstitial ad strategy: the shared strategy fields pass straight to AdStrategy, and
 * this type adds daily request and forbid limits, show-count settings and versioned private ad
 * data.
 */
package com.rj.adsdk.entity

/**
 * Parameters without var are only forwarded to the superclass, which stores them as its own
 * properties.
 */
class AdInterstitialStrategy(
    adRuleId: Int = 0,         //广告规则id或者对应数据源id
    adList: List<AdItem>? = null,
    adSwitch: Int = 1,         //本策略的开关
    totalTimeout: Long = DEFAULT_TIMEOUT_VIDEO_TOTAL,     //总超时毫秒数
    statisticEvent: String?= null,
    /**
     *每天请求次数上限
     */
    var timesLimitDaily: Int = 5,

    var forbidTimesDaily: Int = 0,

    /**
     * 一共可以禁止的次数
     */
    var forbidTimesTotal: Int = 1,

    var timesShowPrivate: List<Int>? = emptyList(),

    /**
     * 广告私有属性
     */
    var adPrivate: VerData<List<RjAdPrivate>>? = null

): AdStrategy(adRuleId, adList, adSwitch, totalTimeout, statisticEvent)
