package com.rj.huangli.home.calendar;

import android.content.Context;

/**
 * Keeps the calendar tab's user data fresh when the tab comes back: refetches the fortune of the
 * user's profile (through {@link CalendarInfoUpdater}, which notices a changed profile).
 */
public class CalendarTabHelper {

    private final CalendarInfoUpdater infoUpdater;

    public CalendarTabHelper(Context context) {
        infoUpdater = new CalendarInfoUpdater(context);
    }

    /**
     * Call this each time the tab comes back. Whether a refetch is needed is decided by the
     * updater.
     */
    public void refresh() {
        infoUpdater.refreshFortune();
    }
}
