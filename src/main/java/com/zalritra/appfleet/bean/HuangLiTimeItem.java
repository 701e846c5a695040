/*
 * Holds the values of one time slot as a serializable bean: an int cyclicalHour, a goodTime flag
 * and six text fields. Each is read and written through plain accessors with no checks.
 */
package com.zalritra.appfleet.bean;

import java.io.Serializable;

public class HuangLiTimeItem implements Serializable {
    /**
     * Defaults to 0 until set. No range is enforced here.
     */
    private int cyclicalHour;
    /**
     * Defaults to false, so an item counts as not good unless setGoodTime(true) is called.
     */
    private boolean goodTime;
    private String timeSection;
    private String timeString;
    private String godDirection;
    private String timeYiString;
    private String timeJiString;
    private String chongShaString;

    public int getCyclicalHour() {
        return cyclicalHour;
    }

    public void setCyclicalHour(int cyclicalHour) {
        this.cyclicalHour = cyclicalHour;
    }

    public boolean isGoodTime() {
        return goodTime;
    }

    public void setGoodTime(boolean goodTime) {
        this.goodTime = goodTime;
    }

    public String getTimeSection() {
        return timeSection;
    }

    public void setTimeSection(String timeSection) {
        this.timeSection = timeSection;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public String getGodDirection() {
        return godDirection;
    }

    public void setGodDirection(String godDirection) {
        this.godDirection = godDirection;
    }

    public String getTimeYiString() {
        return timeYiString;
    }

    public void setTimeYiString(String timeYiString) {
        this.timeYiString = timeYiString;
    }

    public String getTimeJiString() {
        return timeJiString;
    }

    public void setTimeJiString(String timeJiString) {
        this.timeJiString = timeJiString;
    }

    public String getChongShaString() {
        return chongShaString;
    }

    public void setChongShaString(String chongShaString) {
        this.chongShaString = chongShaString;
    }
}
