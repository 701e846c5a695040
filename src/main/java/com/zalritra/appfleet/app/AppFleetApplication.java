/*
 * Runs one-time process startup for the app. MultiDex is installed when the base context attaches.
 * onCreate then stores the singleton, starts LoggerService and runs initModules, whose steps run
 * in a fixed sequence. The resolved channel string is shared state that later steps read. Push
 * setup, channel lookup and the finalizer-watchdog stop each catch and log their own failures so
 * startup carries on past them.
 */
package com.zalritra.appfleet.app;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.fleet.httplibrary.LoggerService;
import com.zalritra.appfleet.AppConfig;
import com.zalritra.appfleet.init.ImageLoaderInit;
import com.zalritra.appfleet.init.PushInitializer;
import com.zalritra.appfleet.init.ResourceReleaser;
import com.zalritra.appfleet.init.ThirdPartyInit;
import com.zalritra.appfleet.module.AppModuleInit;
import com.zalritra.appfleet.stats.AnalyticsTracker;
import com.zalritra.appfleet.stats.StatsReporter;
import com.zalritra.appfleet.utils.ChannelStore;
import com.zalritra.appfleet.utils.CrashConfig;
import com.zalritra.appfleet.utils.PrefsLoader;
import com.zalritra.appfleet.utils.ProcessChecker;
import com.zalritra.appfleet.utils.SettingsLoader;
import com.meituan.android.walle.g;
import com.squareup.leakcanary.a_2;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppFleetApplication extends Application {

    /**
     * Assigned at the start of onCreate before any init step, so getInstance returns null only
     * until onCreate runs.
     */
    public static AppFleetApplication mInstance;
    public static String TAG = "AppFleetApplication";
    private ResourceReleaser mResourceReleaser;

    private a_2 mRefWatcher;

    public static AppFleetApplication getInstance() {
        return mInstance;
    }

    public static boolean initialized;

    /**
     * Starts as "official" and keeps that value if initChannel throws before reassigning it.
     */
    private String channel = "official";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext so the base context exists, and before onCreate so
        // classes in secondary dex files can load during init.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        LoggerService.init(this);
        initModules();
    }

    private void initModules() {
        enableWebDebugging();
        initRxErrorHandler();
        stopFinalizerWatchdog();
        initUtils();
        initBaseModules();
        // Must stay ahead of StatsReporter.init and AnalyticsTracker.init below, since both
        // receive the channel resolved here.
        initChannel();
        StatsReporter.init(this, channel, "", "");
        initThirdParty();
        AnalyticsTracker.init(getApplicationContext(), channel, "YOUR_ANALYTICS_APP_KEY");
        initImageLoader();
        initPush();
    }

    private void enableWebDebugging() {
        if (AppConfig.DEBUG) {
            // setWebContentsDebuggingEnabled exists only from API 19 (KITKAT), so older devices
            // skip it; non-debug builds skip it through AppConfig.DEBUG.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    private void initImageLoader() {
        ImageLoaderInit.init(this);
    }

    private void initBaseModules() {
        // preInit runs before init, and both get the application context.
        AppModuleInit.preInit(getApplicationContext());
        AppModuleInit.init(getApplicationContext());
    }

    private void initUtils() {
        SettingsLoader.load();
        PrefsLoader.load();
        CrashConfig.init();
    }

    public a_2 getRefWatcher() {
        return mRefWatcher;
    }

    private void initPush() {
        // Any Exception from push setup is printed and swallowed, so a failure here does not abort
        // onCreate.
        try {
            PushInitializer.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initChannel() {
        try {
            // Takes the result of g.a, called with "official" as its second argument; a null or
            // empty result is replaced by "official" before being stored, e.g. "" becomes
            // "official".
            channel = g.a(this, "official");
            if (TextUtils.isEmpty(channel)) {
                channel = "official";
            }
            ChannelStore.saveChannel(channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initThirdParty() {
        ThirdPartyInit.init(this);
    }

    private void initRxErrorHandler() {
        // Global handler for errors RxJava cannot deliver to a subscriber; without one, RxJava
        // rethrows them and the app crashes. Only a fixed message is logged, not the throwable's
        // details.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e(TAG, "Undeliverable exception");
            }
        });
    }

    // 通过反射停止 FinalizerWatchdogDaemon（仅主进程、Android 7.0 以下）
    private static void stopFinalizerWatchdog() {
        // Runs only in the main process and below API 24 (N); elsewhere the method does nothing.
        if (ProcessChecker.isMainProcess(ProcessChecker.getProcessName()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Object FinalizerWatchdogDaemonObj = null;
            try {
                // Looks up a hidden platform class by name and reads its static INSTANCE; if the
                // class or field is absent, the outer catch logs the error and the method returns.
                Class FinalizerWatchdogDaemonClazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                Field field = FinalizerWatchdogDaemonClazz.getDeclaredField("INSTANCE");
                field.setAccessible(true);
                FinalizerWatchdogDaemonObj = field.get(null);
                try {
                    // First attempt: clear the thread field, which is declared on the superclass
                    // rather than on FinalizerWatchdogDaemon itself.
                    Field threadField = FinalizerWatchdogDaemonClazz.getSuperclass().getDeclaredField("thread");
                    threadField.setAccessible(true);
                    threadField.set(FinalizerWatchdogDaemonObj, null);
                } catch (Throwable throwable) {
                    Log.e("FinalizerWatchdogDaemon", "stopWatchDog, set null occur error:" + throwable);
                    throwable.printStackTrace();
                    try {
                        // Fallback when clearing the field fails: invoke the superclass's declared
                        // stop() on the same instance; a failure here is also only logged.
                        Method stopMethod = FinalizerWatchdogDaemonClazz.getSuperclass().getDeclaredMethod("stop");
                        stopMethod.setAccessible(true);
                        stopMethod.invoke(FinalizerWatchdogDaemonObj);
                    } catch (Throwable stop) {
                        Log.e("FinalizerWatchdogDaemon", "stopWatchDog, stop occur error:" + stop);
                        stop.printStackTrace();
                    }
                }
            } catch (Throwable ex) {
                Log.e("FinalizerWatchdogDaemon", "stopWatchDog, get object occur error:" + ex);
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onTerminate() {
        // Release is skipped while mResourceReleaser is null and happens before super.onTerminate;
        // Android calls onTerminate only in emulated environments, never on production devices.
        if (mResourceReleaser != null) {
            mResourceReleaser.release();
        }
        super.onTerminate();
    }

}
