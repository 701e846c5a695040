package com.rj.huangli.app;

import com.rj.huangli.notification.NotificationHelper;
import com.rj.huangli.permission.PermissionHelper;
import com.rj.huangli.push.PushManager;
import android.app.Application;
import android.content.Context;

import com.app.util.AppInfo;
import com.app.util.SoLoader;
import com.jaltetor.upgradecore.config.UpgradeConfig;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.pelvivia.WlbStatistic;
import com.rj.app.AppContext;
import com.rj.huangli.AppConfig;
import com.rj.adsdk.open.RjAdConfig;
import com.rj.adsdk.open.RjAdSdk;
import com.rj.huangli.almanac.AlmanacDataLoader;
import com.rj.huangli.alive.heartbeat.HeartbeatManager;
import com.rj.huangli.database.CityDatabase;
import com.rj.huangli.database.DatabaseManager;
import com.rj.huangli.database.DreamDatabaseManager;
import com.rj.huangli.hook.ActivityManagerHook;
import com.rj.http.security.SecCalendarRj;

/**
 * The app's Application: keeps the instance that the rest of the app reaches through
 * {@link #getInstance()}, {@link #getContext()} and {@link #getAppContext()}, and starts its parts.
 */
public class CalendarApplication extends Application {

    private static CalendarApplication sInstance;
    /**
     * As a static field, this only becomes true again in a new process.
     */
    private static boolean coldStart = true;
    private static boolean shouldFinishHome;

    public static CalendarApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    /** True until the app first goes to the background in this process. */
    public static boolean isColdStart() {
        return coldStart;
    }

    public static void setAppInBackground(boolean inBackground) {
        // False never clears the flag. Once in the background, a start is no longer cold for the
        // rest of the process.
        if (inBackground) {
            coldStart = false;
        }
    }

    /** Set when the home screen must close itself the next time it is created or brought back. */
    public static boolean shouldFinishHome() {
        return shouldFinishHome;
    }

    public static void setShouldFinishHome(boolean finish) {
        shouldFinishHome = finish;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first so the three getters work for the calls below. Until it is set, they
        // return null.
        sInstance = this;
        AppContext.context = this;
        SoLoader.setFilter(SecCalendarRj.LOADER);
        AppInfo.init(AppConfig.CHANNEL_ID, AppConfig.VERSION_CODE, AppConfig.VERSION_NAME, AppConfig.APP_KEY_ID, AppConfig.IS_DEBUG, true, null, AppConfig.SUB_CHANNEL);
        WlbStatistic.init(this);
        PermissionHelper.INSTANCE.init(this);
        NotificationHelper.createChannel();
        PushManager.INSTANCE.init();
        ActivityManagerHook.installProxy();
        // each import runs only while its table is empty, so a second start imports nothing
        AlmanacDataLoader.importDayData(this, DatabaseManager.getWritableDatabase(this));
        AlmanacDataLoader.importHourData(this, DatabaseManager.getWritableDatabase(this));
        AlmanacDataLoader.importTransData(this, DatabaseManager.getWritableDatabase(this));
        CityDatabase.initCityDatabase();
        DreamDatabaseManager.ensureDatabaseInstalled();
        DatabaseManager.initData();
        UpgradeManager.init(this, AppConfig.IS_DEBUG, new UpgradeConfig.UpgradeConfigBuilder().setAppkey(AppConfig.APP_KEY_ID).build());
        // The ad SDK is given NotificationHelper's channel id and name, and that helper's
        // createChannel runs earlier in this method.
        RjAdSdk.init(this, new RjAdConfig.Builder().setAppId(AppConfig.APP_KEY_ID).setGdtAppId(AppConfig.TENCENT_APP_ID)
                .setChannel(AppConfig.CHANNEL_ID).setNotificationChannelId(NotificationHelper.DEFAULT_CHANNEL_ID)
                .setNotificationChannelName(NotificationHelper.CHANNEL_NAME).setDebug(AppConfig.IS_DEBUG).build());
        HeartbeatManager.Companion.startHeartbeat();
    }
}
