/*
 * Serializable holder for a calendar, a day distance, a start flag and a match count, set and read
 * through plain accessors with no checks and no links between the fields.
 */
package com.rj.huangli.bean;

import java.io.Serializable;
import java.util.Calendar;

public class LuckyDayInquiry implements Serializable {
    private Calendar calendar;
    private int daysAway;
    private boolean start;
    private int matchCount;

    /**
     * daysAway starts at -1 while the other fields keep Java defaults (null calendar, false, 0),
     * so an instance nobody has filled in reports -1 days.
     */
    public LuckyDayInquiry() {
        this.daysAway = -1;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public int getDaysAway() {
        return daysAway;
    }

    public void setDaysAway(int daysAway) {
        this.daysAway = daysAway;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }
}
