package com.rj.huangli.bean;

import com.rj.huangli.utils.CalendarUtil;

import java.util.Calendar;

/**
 * A festival or solar term as the festival lists show it: its name, priority, type and the date
 * it falls on next.
 */
public class FestivalSolarTermItem {
    private int id;
    private String name;
    private int priority;
    private int type;
    /**
     * Starts at the current time. setTimeInMillis changes this instance in place.
     */
    private Calendar calendar = Calendar.getInstance();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public Calendar getCalendar() { return calendar; }
    /**
     * Keeps the given instance itself, so a later setTimeInMillis also moves the caller's
     * Calendar.
     */
    public void setCalendar(Calendar calendar) { this.calendar = calendar; }
    public long getTimeInMillis() { return calendar.getTimeInMillis(); }
    public void setTimeInMillis(long millis) { calendar.setTimeInMillis(millis); }


    /** Days from today to the item's date: 0 today, negative once past. */
    public long getLeftDays() {
        return CalendarUtil.daysBetween(System.currentTimeMillis(), calendar.getTimeInMillis());
    }
}
