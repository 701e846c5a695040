/*
 * Sets the limits and message list for local pushes, with every time value given in seconds.
 */
package com.rj.huangli.http.entity

/**
 * 本地推送开关
 */
class LocalPushConfig(
    var dailyTimes: Int = 3, // 每日推送次数限制
    var pushInterval: Int = 60 * 60 * 2, // 推送间隔，单位秒
    var startTime: Int = 60 * 60 * 8, // 每日推送开始时间
    var endTime: Int = 60 * 60 * 23 + 59 * 60 + 59, // 每日推送结束时间
    var todayTimeLimit: Int = 60 * 60 * 19 + 59 * 60 + 59, // 激活当天先不进行推送
    var pushMsgList: List<LocalPushMsg>? = null,
) {
    class LocalPushMsg(
        var type: Int,
        var title: String? = null,
        var desc: String? = null,
        /**
         * urlType
         * 0:不跳转
         * 1:跳转到H5
         * 2:跳转到RN界面
         */
        var urlType: Int = 0,
        var url: String? = null,
    )
}
