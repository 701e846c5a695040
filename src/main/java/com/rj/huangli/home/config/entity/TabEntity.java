package com.rj.huangli.home.config.entity;

import android.text.TextUtils;

import com.rj.huangli.home.config.HomeTabPolicy;

import java.io.Serializable;

/**
 * One bottom tab of the home screen, from the startup config ({@code tabs}) or the defaults.
 */
public class TabEntity implements Serializable {

    private int type;
    private String title;
    /**
     * Null for the default tabs.
     */
    private String statisticEvent;

    public TabEntity(int type, String title, String statisticEvent) {
        this.type = type;
        this.title = title;
        this.statisticEvent = statisticEvent;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getStatisticEvent() {
        return statisticEvent;
    }

    /** A tab the app has a screen for, with a title to show. */
    public boolean isValid() {
        // HomeTabConfig drops entries failing this check when it reads the saved tabs.
        return HomeTabPolicy.isTabSupported(type) && !TextUtils.isEmpty(title);
    }
}
