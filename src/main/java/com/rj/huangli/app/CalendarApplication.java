package com.rj.huangli.app;

import android.app.Application;
import android.content.Context;

import com.app.util.AppInfo;
import com.app.util.SoLoader;
import com.rj.huangli.AppConfig;
import com.rj.app.AppContext;
import com.rj.http.security.SecCalendarRj;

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
        SoLoader.setFilter(SecCalendarRj.LOADER);
        AppInfo.init(AppConfig.CHANNEL_ID, AppConfig.VERSION_CODE, AppConfig.VERSION_NAME, AppConfig.APP_KEY_ID, AppConfig.IS_DEBUG, true, null, AppConfig.SUB_CHANNEL);
    }
}
