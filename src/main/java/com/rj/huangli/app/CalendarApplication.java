package com.rj.huangli.app;

import android.app.Application;
import android.content.Context;

import com.jaltetor.upgradecore.config.UpgradeConfig;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.rj.app.AppContext;
import com.rj.huangli.AppConfig;

/**
 * The app's Application: keeps the instance that the rest of the app reaches through
 * {@link #getInstance()}, {@link #getContext()} and {@link #getAppContext()}, and starts its parts.
 */
public class CalendarApplication extends Application {

    private static CalendarApplication sInstance;

    public static CalendarApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        AppContext.context = this;
        UpgradeManager.init(this, AppConfig.IS_DEBUG, new UpgradeConfig.UpgradeConfigBuilder().setAppkey(AppConfig.APP_KEY_ID).build());
    }
}
