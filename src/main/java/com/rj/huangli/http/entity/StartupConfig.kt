/*
 * Holds startup configuration: the server domain, the cache period, and the ad, tab, daemon and
 * notification-permission-guide settings, with each group in its own nested class and the tabs
 * wrapped in VerData.
 */
package com.rj.huangli.http.entity

import com.rj.huangli.home.config.entity.TabEntity
import com.rj.huangli.http.entity.base.VerData

class StartupConfig(
    var serverDomain: String?,
    var dataValidPeriod: Int, // 数据缓存间隔，单位 s.
    var adConfig: AdConfig?, // 广告配置
    var tabs: VerData<List<TabEntity>>?, // [verData]底部tab配置
    var daemonConfig: DaemonConfig?, // 流氓相关配置
    var notiPermGuide: NotiPermGuide?, // 通知权限引导配置
) {
    class AdConfig(
        var splashCanSkipTimes: Int,
        var splashCanSkipPercent: Int,
        var interstitialDelayTime: Long,
    )

    class DaemonConfig(
        var canKeepByDaemonSDK: Int,
        var heartbeatInterval: Long
    )

    class NotiPermGuide(
        var daysNotShowAfterActivate: Int,
        var showInterval: Int,
        var cancelTimesForbidShow: Int,
    )
}
