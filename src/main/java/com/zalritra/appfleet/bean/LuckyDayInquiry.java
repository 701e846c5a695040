/*
 * Holds one inquiry result as a serializable bean: a Calendar, a day distance, a start flag and a
 * match count.
 */
package com.zalritra.appfleet.bean;

import java.io.Serializable;
import java.util.Calendar;

public class LuckyDayInquiry implements Serializable {
    private Calendar calendar;
    /**
     * -1 marks a distance that has not been set yet.
     */
    private int daysAway = -1;
    private boolean start;
    private int matchCount;

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        // Stores the caller's Calendar itself, so later changes to it show through getCalendar.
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
