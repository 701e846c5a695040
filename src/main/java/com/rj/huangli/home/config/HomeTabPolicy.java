package com.rj.huangli.home.config;

/**
 * The tab types the home screen has a screen for: 0 calendar, 1 huangli, 2 weather, 3 fortune
 * (the indicators of HomeActivity.createFragment).
 */
public class HomeTabPolicy {

    public static final int TAB_CALENDAR = 0;
    public static final int TAB_HUANGLI = 1;
    public static final int TAB_WEATHER = 2;
    public static final int TAB_FORTUNE = 3;

    /**
     * The check relies on the four types being consecutive from 0; a new type must become the
     * upper bound here.
     */
    public static boolean isTabSupported(int type) {
        return type >= TAB_CALENDAR && type <= TAB_FORTUNE;
    }
}
