/*
 * Carries one day's set of text fields and a per-hour string array as a serializable bean with
 * plain getters and setters. Every field starts null or 0 and is filled through the setters. No
 * method derives one value from another, and nothing here ties currentHourPosition to the length
 * of hourJiXiongString.
 */
package com.zalritra.appfleet.bean;

import java.io.Serializable;

public class HuangLiDetail implements Serializable {
    /**
     * Each String field holds ready-made text and stays null until its setter is called.
     */
    private String solar;
    private String lunar;
    private String week;
    private String appropriate;
    private String taboo;
    private String caiShen;
    private String fuShen;
    private String xiShen;
    private String shengDoor;
    private String huangDao;
    private String chongSha;
    private String wuXing;
    private String taiShen;
    private String pengZhu;
    private String xingXiu;
    /**
     * Defaults to 0 until set. No range is enforced here.
     */
    private int currentHourPosition;
    /**
     * The only array field. It and its Strings are serializable, so the whole bean can be
     * serialized.
     */
    private String[] hourJiXiongString;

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

    public int getCurrentHourPosition() {
        return currentHourPosition;
    }

    public void setCurrentHourPosition(int currentHourPosition) {
        this.currentHourPosition = currentHourPosition;
    }

    public String[] getHourJiXiongString() {
        // Returns the stored array itself, so changes the caller makes to it are seen by this bean
        // too.
        return hourJiXiongString;
    }

    public void setHourJiXiongString(String[] hourJiXiongString) {
        // Keeps the caller's array reference, not a copy. A later edit to that array changes this
        // bean.
        this.hourJiXiongString = hourJiXiongString;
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
