/*
 * Decides whether to launch the lock-screen holder activity, allowing it only while today's show
 * count is below a stored limit and the stored last-show time is far enough in the past; count and
 * time come from one packed long preference.
 */
package ad.lock

import app.ads.util.StatisticLogger
import app.util.AdUtils
import com.rj.adsdk.jallaLor.callback.RjJallaLorCallback
import com.rj.adsdk.jallaLor.view.BaseHolderActivity
import kotlin.math.abs

/**
 * 锁屏广告管理器
 */
object LockScreenAdManager {

    /** 锁屏回调 */
    var lockCallback: RjJallaLorCallback? = null

    /**
     * 检查并触发锁屏广告
     * 条件：当日展示次数未达上限 且 距离上次展示超过间隔时间
     */
    fun checkAndShowLock() {
        // 读取当日展示次数和时间戳
        val prefKey = "key_ad_lock_show_times_today"
        val value = (AdUtils.getPreference("preferences_ad_lock", prefKey, 0L) as Number).toLong()
        val (timesToday, lastTime) = AdUtils.splitKey(value)

        // 判断是否同一天，不同天则重置
        val (newTimes, finalTime) = if (AdUtils.isSameDayMillis(System.currentTimeMillis(), lastTime)) {
            timesToday to lastTime
        } else {
            // On a new day the count resets but lastTime stays, so the interval still applies
            // across midnight.
            0 to lastTime
        }

        // 读取配置参数
        val maxShowCount = (AdUtils.getPreference("preferences_ad_lock", "key_ad_lock_show_count", 5) as Number).toInt()
        // The interval is stored in seconds; the default 3600 becomes 3,600,000 ms in the
        // comparison, and abs also treats a lastTime in the future as distance.
        val intervalSeconds = (AdUtils.getPreference("preferences_ad_lock", "key_ad_lock_show_interval", 3600) as Number).toLong()

        // 满足展示条件：次数未达上限 + 距上次展示超过间隔时间
        val canShow = newTimes < maxShowCount &&
                abs(System.currentTimeMillis() - finalTime) > intervalSeconds * 1000

        if (canShow) {
            val lockActivity = BaseHolderActivity.launcher
            lockActivity.start(false)
            StatisticLogger.instance.logEvent("锁屏页面-触发")
        }
    }

}
