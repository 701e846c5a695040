/*
 * Holds two display slots for one calendar date, each with a name, text color, background color,
 * type, level and festival id. The first slot's type setter also picks its text color from a fixed
 * table. The second slot's type setter changes both colors only for TYPE_ADVER. A color set
 * explicitly after the type setter wins; a color set before it may be overwritten.
 */
package com.zalritra.appfleet.bean;

import android.graphics.Color;

public class DateInfoObject {

    private String showName;
    /**
     * Matches the color setType assigns for TYPE_LUNAR, because type also starts as TYPE_LUNAR.
     */
    private int showColor = Color.parseColor("#666666");
    /**
     * No initializer, so it stays 0 (fully transparent as a color int) until set.
     */
    private int bgColor;
    private int type = TYPE_LUNAR;
    private int level;
    private int fesId;

    private String showName2;
    /**
     * These second-slot defaults hold for every type2 except TYPE_ADVER, because setType2 changes
     * colors only for that type.
     */
    private int showColor2 = Color.parseColor("#6e6037");
    private int bgColor2 = Color.parseColor("#fff3c3");
    private int type2 = TYPE_NONE;
    private int level2;
    private int fesId2;

    /**
     * 空类型
     */
    public static final int TYPE_NONE = -1;

    /**
     * 农历类型
     */
    public static final int TYPE_LUNAR = 0;

    /**
     * 三伏天类型
     */
    public static final int TYPE_SANFU = 1;

    /**
     * 节气类型
     */
    public static final int TYPE_STERM = 2;

    /**
     * 节假日类型
     */
    public static final int TYPE_FESTI = 3;

    /**
     * 天气预报
     */
    public static final int TYPE_RAIN = 4;

    public static final int TYPE_BUDD = 5;

    /**
     * setType2 reacts only to TYPE_ADVER; setType leaves showColor unchanged for it.
     */
    public static final int TYPE_ADVER = 6;

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getShowColor() {
        return showColor;
    }

    public void setShowColor(int showColor) {
        this.showColor = showColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // The type is stored even when no color case below matches.
        this.type = type;
        // TYPE_SANFU and TYPE_RAIN share one color. TYPE_NONE, TYPE_ADVER and unknown values keep
        // the current showColor, e.g. setType(TYPE_FESTI) then setType(TYPE_NONE) keeps the
        // festival color.
        switch (type) {
            case TYPE_LUNAR:
                setShowColor(Color.parseColor("#666666"));
                break;
            case TYPE_SANFU:
                setShowColor(Color.parseColor("#f08635"));
                break;
            case TYPE_STERM:
                setShowColor(Color.parseColor("#24a34f"));
                break;
            case TYPE_FESTI:
                setShowColor(Color.parseColor("#e04f4c"));
                break;
            case TYPE_RAIN:
                setShowColor(Color.parseColor("#f08635"));
                break;
            case TYPE_BUDD:
                setShowColor(Color.parseColor("#b25e15"));
                break;
            default:
                break;
        }
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFesId() {
        return fesId;
    }

    public void setFesId(int fesId) {
        this.fesId = fesId;
    }

    public String getShowName2() {
        return showName2;
    }

    public void setShowName2(String showName2) {
        this.showName2 = showName2;
    }

    public int getShowColor2() {
        return showColor2;
    }

    public void setShowColor2(int showColor2) {
        this.showColor2 = showColor2;
    }

    public int getBgColor2() {
        return bgColor2;
    }

    public void setBgColor2(int bgColor2) {
        this.bgColor2 = bgColor2;
    }

    public int getType2() {
        return type2;
    }

    public void setType2(int type2) {
        this.type2 = type2;
        // For any other type2 both colors stay as they were, e.g. setType2(TYPE_ADVER) followed by
        // setType2(TYPE_NONE) keeps the TYPE_ADVER colors.
        if (type2 == TYPE_ADVER) {
            setShowColor2(Color.parseColor("#c51f05"));
            setBgColor2(Color.parseColor("#ffb83d"));
        }
    }

    public int getLevel2() {
        return level2;
    }

    public void setLevel2(int level2) {
        this.level2 = level2;
    }

    public int getFesId2() {
        return fesId2;
    }

    public void setFesId2(int fesId2) {
        this.fesId2 = fesId2;
    }
}
