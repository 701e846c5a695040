/*
 * Serializable value object for one of the twelve two-hour periods (时辰) of an almanac day. It
 * holds the earthly-branch index, whether the period is auspicious, its time span and name, the
 * god direction, and its own suitable, unsuitable and clash text. It holds no logic; every field
 * has a plain getter and setter.
 */
package com.rj.huangli.bean;

import java.io.Serializable;

/**
 * @描述 VO 黄历的时辰
 */
public class HuangLiTimeItem implements Serializable {

    /**
     * 地支时辰
     */
    private int cyclicalHour;
    /**
     * 某个时辰，是否是吉时
     */
    private boolean goodTime;
    /**
     * 时辰区间 子时(23:00-01:00)
     */
    private String timeSection;
    /**
     * 时辰 十二个时辰（子,丑,寅,卯,辰,巳,午,未,申,酉,戌,亥）
     */
    private String timeString;
    /**
     * 方位信息
     */
    private String godDirection;
    /**
     * 对应时辰的宜信息
     */
    private String timeYiString;
    /**
     * 对应时辰的忌信息
     */
    private String timeJiString;
    /**
     * 对应时辰的冲煞信息
     */
    private String chongShaString;

    /**
     * A primitive int, so it reads 0 until set.
     */
    public int getCyclicalHour() {
        return cyclicalHour;
    }

    public void setCyclicalHour(int cyclicalHour) {
        this.cyclicalHour = cyclicalHour;
    }

    /**
     * goodTime is false until set, so an item filled without it reads as not auspicious.
     */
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
