/*
 * Plain serializable value object for one day's almanac detail. It holds the solar, lunar and
 * weekday text and the lists of suitable and unsuitable activities. It also holds per-hour
 * good-or-bad strings with the index of the current hour, and the directions of the wealth,
 * fortune and joy gods and of the life gate. The remaining fields are auspicious hours, clash,
 * five-element, fetus-god, Peng Zu and lunar mansion text. It has no logic; each field has one
 * getter and one setter, and every value is text except the hour index and the per-hour array.
 */
package com.rj.huangli.bean;

import java.io.Serializable;

/**
 * @描述 VO 黄历详情
 */
public class HuangLiDetail implements Serializable{

    /**
     * Solar (Gregorian) date as a string.
     */
    private String solar;
    /**
     * Lunar date as a string, not a boolean flag as in EventEntry.
     */
    private String lunar;
    /**
     * Weekday as a string.
     */
    private String week;
    /**
     * 宜
     */
    private String appropriate;
    /**
     * 忌
     */
    private String taboo;
    /**
     * 当前时辰位置
     */
    private int currentHourPosition;
    /**
     * 各时辰吉凶信息
     */
    private String[] hourJiXiongString;
    /**
     * 时辰信息
     */
    private String shiChen;
    /**
     * 方位：财神
     */
    private String caiShen;
    /**
     * 方位：福神
     */
    private String fuShen;
    /**
     * 方位：喜神
     */
    private String xiShen;
    /**
     * 方位：生门
     */
    private String shengDoor;
    /**
     * 黄道时间区域信息
     */
    private String huangDao;
    /**
     * 冲煞信息
     */
    private String chongSha;
    /**
     * 纳音五行
     */
    private String wuXing;
    /**
     * 胎神方位
     */
    private String taiShen;
    /**
     * 彭祖信息
     */
    private String pengZhu;
    /**
     * 星宿信息
     */
    private String xingXiu;

    public String getSolar() {
        return solar;
    }

    public void setSolar(String solar) {
        this.solar = solar;
    }

    public String getLunar() {
        return lunar;
    }

    public void setLunar(String lunar) {
        this.lunar = lunar;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getAppropriate() {
        return appropriate;
    }

    public void setAppropriate(String appropriate) {
        this.appropriate = appropriate;
    }

    public String getTaboo() {
        return taboo;
    }

    public void setTaboo(String taboo) {
        this.taboo = taboo;
    }

    /**
     * A primitive int, so it reads 0 until set.
     */
    public int getCurrentHourPosition() {
        return currentHourPosition;
    }

    public void setCurrentHourPosition(int currentHourPosition) {
        this.currentHourPosition = currentHourPosition;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show in this
     * object; it is null until set.
     */
    public String[] getHourJiXiongString() {
        return hourJiXiongString;
    }

    /**
     * Stores the given array reference without copying it.
     */
    public void setHourJiXiongString(String[] hourJiXiongString) {
        this.hourJiXiongString = hourJiXiongString;
    }

    public void setShiChen(String shiChen) {
        this.shiChen = shiChen;
    }

    public String getShiChen() {
        return this.shiChen;
    }


    public String getCaiShen() {
        return caiShen;
    }

    public void setCaiShen(String caiShen) {
        this.caiShen = caiShen;
    }

    public String getFuShen() {
        return fuShen;
    }

    public void setFuShen(String fuShen) {
        this.fuShen = fuShen;
    }

    public String getXiShen() {
        return xiShen;
    }

    public void setXiShen(String xiShen) {
        this.xiShen = xiShen;
    }

    public String getShengDoor() {
        return shengDoor;
    }

    public void setShengDoor(String shengDoor) {
        this.shengDoor = shengDoor;
    }

    public String getHuangDao() {
        return huangDao;
    }

    public void setHuangDao(String huangDao) {
        this.huangDao = huangDao;
    }

    public String getChongSha() {
        return chongSha;
    }

    public void setChongSha(String chongSha) {
        this.chongSha = chongSha;
    }

    public String getWuXing() {
        return wuXing;
    }

    public void setWuXing(String wuXing) {
        this.wuXing = wuXing;
    }

    public String getTaiShen() {
        return taiShen;
    }

    public void setTaiShen(String taiShen) {
        this.taiShen = taiShen;
    }

    public String getPengZhu() {
        return pengZhu;
    }

    public void setPengZhu(String pengZhu) {
        this.pengZhu = pengZhu;
    }

    public String getXingXiu() {
        return xingXiu;
    }

    public void setXingXiu(String xingXiu) {
        this.xingXiu = xingXiu;
    }

}
