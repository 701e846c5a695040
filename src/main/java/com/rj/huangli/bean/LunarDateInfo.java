/*
 * Pairs a Calendar with an index, label, note and count, and renders that calendar as text by
 * converting it with LunarCalendar.fromCalendar and passing the resulting array to
 * LunarFormatter.format. The calendar defaults to the moment of construction and cannot become
 * null afterwards.
 */
package com.rj.huangli.bean;

import com.rj.huangli.lunar.LunarCalendar;
import com.rj.huangli.lunar.LunarFormatter;

import java.util.Calendar;

public class LunarDateInfo {

    private int index;
    private String label;
    private Calendar calendar;
    private String note;
    private int count;

    public LunarDateInfo() {
        this.calendar = Calendar.getInstance();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * A null argument is ignored and the previous calendar stays, so getLunarText never hands null
     * to the converter.
     */
    public void setCalendar(Calendar calendar) {
        if (calendar != null) {
            this.calendar = calendar;
        }
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The "" prefix makes this a string concatenation, so a null from format comes back as the
     * text "null" rather than as null.
     */
    public String getLunarText() {
        int[] lunarArray = LunarCalendar.fromCalendar(calendar);
        return "" + LunarFormatter.format(lunarArray);
    }
}
