package com.rj.adsdk.entity

/**
 *  sdk 初始化配置
 *  [serverDomain] 服务器地址，可以不配置
 *  [canTrafficDirectDownload] 流量状态下是否可以直接下载应用，默认可以
 *  [adInstallPeriod] 下载安装提示的时效性，默认300秒
 *  [jallaLor] 锁屏广告配置
 */
class InitConfig(
    var serverDomain: String? = null,
    var canTrafficDirectDownload: Int = 1,
    var adInstallPeriod: Int = 5 * 60,
    var gdtChannel: Int = 0,
    var jallaLor: JallaLor? = null
) {

    /**
     * Defaults allow 5 lock-screen shows a day at least 3600 s (one hour) apart; adInstallPeriod
     * defaults to 5 * 60 = 300 s.
     */
    class JallaLor(
        // 每天显示次数
        var showCount: Int = 5,
        // 显示间隔（s）
        var showInterval: Int = 3600,
        // 注册充电状态采集
        var registerPowerConnected: Int = -1,
        // 是否开启锁屏广告扫描
        var startLockBackground: Int = 1,
        // 农历节日
        var lunar: VerData<List<Int>>? = null,
        // adlock页面
        var jallaLorPageIndex: Int = 0,
        // BD新闻频道
        var bdNewsChannel: Int = 1022
    )
}
