package com.rj.huangli.app;

/**
 * The running use of the app: refresh() marks it active now (the home screen calls it whenever
 * it comes to the front).
 */
public class AppSession {

    private static final AppSession INSTANCE = new AppSession();

    private long lastActiveTime;

    public static AppSession getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        // This is wall-clock time and stays 0 until the first refresh.
        lastActiveTime = System.currentTimeMillis();
    }
}
