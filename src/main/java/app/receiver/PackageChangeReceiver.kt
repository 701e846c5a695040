/*
 * Listens for package broadcasts and, on a fresh install, hands the installed package name to
 * InstallReportTask on ThreadPool2. Replacement and removal are received but not acted on.
 * InstallReporter, shared through the companion, is a separate path. For ad sources 3 and 5 it
 * reads a package name and report URLs from the extra JSON and stores an AdInstallEvent in the
 * local database on a pool thread.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.ads.util.task.ThreadPool2
import ad.tracking.InstallReportTask
import com.rj.adsdk.database.RjAdSdkDb
import com.rj.adsdk.database.install.AdInstallEvent
import org.json.JSONObject

class PackageChangeReceiver : BroadcastReceiver() {
    class InstallReporter {
        fun reportInstall(
            adPos: Int, adSource: Int, adId: String?,
            extra: String?, statisticEvent: String?
        ) {
            //此处不上报install事件，只记录
            if (adSource != 3 && adSource != 5) return
            // If extra is null, is not valid JSON or lacks a key, the fields stay null. For
            // example, with packageName present but no reportUrls, only packageName is set.
            var packageName: String? = null
            var reportUrls: String? = null
            try {
                val `object` = JSONObject(
                    extra
                )
                packageName = `object`.getString("packageName")
                reportUrls = `object`.getString("reportUrls")
            } catch (ignored: Throwable) {
            }
            // These immutable copies give the lambda fixed values, and after the null check below
            // finalPackageName is known to be non-null.
            val finalPackageName: String? = packageName
            val finalReportUrls: String? = reportUrls
            if (finalPackageName == null) return
            ThreadPool2.executor.execute(Runnable {
                val installEvent = AdInstallEvent()
                installEvent.adPos = adPos
                installEvent.adSource = adSource
                installEvent.adId = adId
                installEvent.packageName = finalPackageName
                installEvent.reportUrls = finalReportUrls
                installEvent.statisticEvent = statisticEvent
                try {
                    // A missing database or DAO skips the insert, and any insert error is
                    // swallowed, so the caller never learns the outcome.
                    RjAdSdkDb.instance?.adInstallEventDao()
                        ?.insertInstallEvent(installEvent)
                } catch (ignored: Throwable) {
                }
            })
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == null) return
        when (intent.action) {
            Intent.ACTION_PACKAGE_ADDED -> {
                // EXTRA_REPLACING is true when an app is updated, so only first installs are
                // reported.
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) return
                // For a package broadcast the data URI is package:<name>, so schemeSpecificPart is
                // the package name.
                intent.data?.schemeSpecificPart?.let { ThreadPool2.executor.execute(InstallReportTask(it)) }
            }

            Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_REMOVED -> {
            }
        }
    }

    companion object {
        val reporter = InstallReporter()
    }
}
