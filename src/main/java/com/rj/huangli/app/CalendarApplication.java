package com.rj.huangli.app;

import android.app.Application;
import android.content.Context;

import com.pelvivia.WlbStatistic;
import com.rj.app.AppContext;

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
        WlbStatistic.init(this);
    }
}
