package com.rj.adsdk.entity

import androidx.annotation.Keep

/**
 * 私有广告数据
 */
@Keep
class RjAdPrivate(
    // id
    var id: Int = 0,
    // 图片url
    var imgUrl: String? = null,
    // 点击类型
    var urlType: Int = 1,
    // url
    var url: String? = null,
    // 开始时间戳 毫秒
    var startTime: Long = 0L,
    // 结束时间戳 毫秒
    var endTime: Long = 0L,
    // 统计事件
    var statisticEvent: String? = null,
    // 每日显示次数
    var dailyLimit: Int = 0
)
