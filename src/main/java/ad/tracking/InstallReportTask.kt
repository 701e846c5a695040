/*
 * For one package name, looks up a stored install event, sends its saved report URLs, logs
 * completion and then deletes the event. Events whose age is not positive or exceeds the
 * configured period are deleted without reporting. Every throwable is caught and ignored, so a
 * failure at any step ends the run quietly.
 */
package ad.tracking

import ad.base.util.AdCodeUtil
import app.util.AdUtils
import app.net.api.ApiService
import app.ads.util.JsonUtils
import app.ads.util.StatisticLogger
import com.google.gson.reflect.TypeToken
import com.rj.adsdk.database.RjAdSdkDb

class InstallReportTask(private val packageName: String) : Runnable {
    override fun run() {
        try {
            val db = RjAdSdkDb.instance
            // If the database or its DAO is unavailable, the task ends without touching anything.
            val adInstallEventDao = db?.adInstallEventDao() ?: return
            val findByPackageName = adInstallEventDao.findByPackageName(packageName)
            if (findByPackageName == null) {
                return
            }

            // Age in whole seconds: an event stored 90 000 ms ago gives 90, and one stored under a
            // second ago gives 0.
            val installDeep = (System.currentTimeMillis() - findByPackageName.timestamp) / 1000
            // The period comes from preferences and defaults to 86 400 seconds. A zero or negative
            // age, meaning under a second old or timestamped in the future, is also treated as
            // invalid and deleted.
            if (installDeep <= 0 || installDeep > AdUtils.getPreference("preferences_init_config", "key_ad_install_period", 24 * 60 * 60).toLong()) {
                adInstallEventDao.delete(findByPackageName)
                return
            }

            // The URLs are stored as a JSON string array and parsed back into a list here.
            val reportUrls = JsonUtils.fromJsonType<MutableList<String?>>(findByPackageName.reportUrls, object : TypeToken<List<String>>() {}.type)
            if (reportUrls != null && reportUrls.isNotEmpty()) {
                for (url in reportUrls) {
                    if (url != null) {
                        // 安装完成上报
                        ApiService.instance.api.fetchConfig(url).enqueue(XyRequester.XyReportCallback())
                    }
                }
            }
            StatisticLogger.instance.logEvent(findByPackageName.statisticEvent + AdCodeUtil.sourceName(findByPackageName.adSource) + "-" + this.packageName + "-安装完成")
            // Deleting after reporting means a later run for the same package returns at the null
            // check instead of reporting twice.
            adInstallEventDao.delete(findByPackageName)
        } catch (_: Throwable) {

        }
    }
}
