/*
 * Holds shared configuration: a cookie whitelist, solar-term, lunar and almanac data each wrapped
 * in VerData, a flag for downloading over mobile traffic, and ad settings in the nested AdConfig.
 */
package com.rj.huangli.http.entity

import com.google.gson.JsonObject
import com.rj.huangli.http.entity.base.VerData

class CommonConfig(
    var cookieWhiteList: VerData<List<String>>?, // [verData]cookie白名单
    var canTrafficDirectDownload: Int, // 允许使用流量直接下载
    var solarTerms: VerData<List<SolarTerm>>? = null, // [verData]节气数据
    var lunar: VerData<List<Int>>? = null, // [verData]农历数据
    var almanac: VerData<JsonObject>? = null, // [verData]黄历
    var adConfig: AdConfig?,
) {
    class AdConfig(
        var hotStartSplashInterval: Int,
        var hotStartInterstitialInterval: Int,
        var payUserHideInteractive: Int,
        var timesUnlockLuckyDay: Int,
        var timesUnlockDream: Int,
    )

    /**
     * Each solar term pairs a string key with a list of Int values, and either of them may be
     * null.
     */
    class SolarTerm(
        var key:String? = null,
        var value:List<Int>? = null,
    )
}
