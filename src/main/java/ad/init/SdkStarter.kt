package ad.init

import com.rj.app.AppContext
import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread
import androidx.room.Room
import app.ads.util.task.ThreadPool2
import app.lifecycle.ActivityTracker
import app.net.api.AdApi
import app.receiver.PackageChangeReceiver
import app.receiver.UnlockReceiver
import app.report.AdEventReporter
import app.report.EventReporter
import app.report.ReportHandler
import app.util.AdUtils
import com.getkeepsafe.relinker.ReLinker
import com.rj.adsdk.database.RjAdSdkDb
import com.rj.adsdk.open.RjAdConfig
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class SdkStarter(val application: Application?,
                 val adConfig: RjAdConfig?) : Runnable {

    override fun run() {
        if (application != null && adConfig != null) {
            AppContext.application = application
            AppContext.packageName = application.packageName
            AppContext.channel = adConfig.channel
            AppContext.debug = adConfig.isDebug
            AppContext.notificationChannelId = adConfig.notificationChannelId
            AppContext.notificationChannelName = adConfig.notificationChannelName
            AppContext.oaid = adConfig.oaid
            AppContext.appId = adConfig.appId
            AppContext.bdAppId = adConfig.bdAppId
            AppContext.xyAppId = adConfig.xyAppId
            try {
                application.packageManager.run {
                    getPackageInfo(AppContext.packageName, 0).let {
                        AppContext.versionCode = it.versionCode
                        AppContext.versionName = it.versionName
                        AppContext.firstInstallTime = it.firstInstallTime
                        AppContext.lastUpdateTime = it.lastUpdateTime
                    }
                    AppContext.appName = getApplicationInfo(AppContext.packageName, 0).loadLabel(this) as String
                }
            } catch (unused: Throwable) {
            }
        }
        try {
            // 加载native动态库
            ReLinker.loadLibrary(application, "sec-rjad-sdk")
        } catch (unused: Throwable) {
        }

        // 从网络请求广告配置
        val serverDomain = AdUtils.getPreference("preferences_init_config", "key_server_domain", "") as String?
        if (serverDomain != null && AdUtils.isHttpUrl(serverDomain)) {
            AdApi.ApiConfig.baseUrl = "$serverDomain/weskitapi/v1/index"
        }
        Single.create(InitConfigSource(false))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(InitConfigCallback(false))

        // 初始化数据库
        if (application != null) {
            RjAdSdkDb.instance = Room.databaseBuilder(application, RjAdSdkDb::class.java, "RjAdSdk.db")
                .addMigrations(RjAdSdkDb.migration12, RjAdSdkDb.migration23).build()
        }

        // 上报广告事件
        ThreadPool2.executor.execute(AdEventReporter.INSTANCE)
        if (EventReporter.handler == null) {
            val thread = HandlerThread("ReportAdEvent")
            thread.start()
            val handler = Handler(thread.looper, ReportHandler.INSTANCE)
            EventReporter.handler = handler
            handler.sendEmptyMessageDelayed(0, 10000L)
        }

        // 初始化第三方广告SDK
        AdReadiness.initGdt(application, adConfig!!.gdtAppId)
        AdReadiness.initBaidu(application, adConfig.bdAppId)

        // 注册整体应用监听和系统广播监听
        application!!.registerActivityLifecycleCallbacks(ActivityTracker)
        try {
            application.registerReceiver(PackageChangeReceiver(), IntentFilter().apply {
                priority = Int.MAX_VALUE
                addAction(Intent.ACTION_PACKAGE_ADDED)
                addAction(Intent.ACTION_PACKAGE_REPLACED)
                addAction(Intent.ACTION_PACKAGE_REMOVED)
                addDataScheme("package")
            })
        } catch (unused: Throwable) {
        }
        try {
            application.registerReceiver(UnlockReceiver(), IntentFilter().apply {
                priority = Int.MAX_VALUE
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_USER_PRESENT)
                addAction(Intent.ACTION_POWER_CONNECTED)
            })
        } catch (unused: Throwable) {
        }

        AdReadiness.isInited = true
    }
}
