/*
 * Holds what one calendar cell shows: a main text and a secondary text, each with its own
 * priority, festival id and category. DayInfoCache moves these values in pairs when a
 * higher-priority text displaces the main one: title with kind, priority and festivalId, and
 * subtitle with level, prevPriority and prevFestivalId. Setting kind also sets the title color,
 * and setting level to LEVEL_HIGHLIGHT switches the badge colors. Colors therefore follow the
 * categories unless they are set afterwards.
 */
package com.rj.huangli.data;

import android.graphics.Color;

public class DayLabel {

    /**
     * Category values passed to setKind and setLevel; only the values handled in setKind's switch
     * change the title color.
     */
    public static final int KIND_NONE = 0;
    public static final int KIND_GOOD = 2;
    public static final int KIND_FESTIVAL = 3;
    public static final int KIND_SOLAR_TERM = 4;
    public static final int KIND_IMPORTANT = 5;
    public static final int LEVEL_HIGHLIGHT = 6;
    public static final int KIND_INVALID = -1;

    /**
     * 优先级高的文字
     */
    private String title ;

    /**
     * 文字的颜色，会根据 kind 的类型来设置
     */
    private int titleColor = Color.parseColor("#666666");

    private int rank ;

    /**
     * 显示标签的类别，决定文字的颜色
     */
    private int kind = KIND_NONE ;

    /**
     * 优先级，数值高的作为主文字
     */
    private int priority ;

    /**
     * 节日的ID
     */
    private int festivalId ;

    /**
     * 优先级低的文字
     */
    private String subtitle ;

    /**
     * 徽章的文字颜色
     */
    private int badgeColor = Color.parseColor("#c06f00");

    /**
     * 徽章的背景色
     */
    private int badgeBackground = Color.parseColor("#fff2e0");

    /**
     * 次文字的类别，为 6 时使用高亮的徽章颜色
     */
    private int level = -1 ;

    /**
     * 次文字的优先级
     */
    private int prevPriority ;

    /**
     * 次文字的节日ID
     */
    private int prevFestivalId ;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
        // Kinds outside the listed cases keep the current title color.
        switch (kind) {
            case KIND_NONE:
                setTitleColor(Color.parseColor("#666666"));
                break;
            case KIND_GOOD:
                setTitleColor(Color.parseColor("#22bb55"));
                break;
            case KIND_FESTIVAL:
                setTitleColor(Color.parseColor("#e46925"));
                break;
            case KIND_SOLAR_TERM:
                setTitleColor(Color.parseColor("#f08635"));
                break;
            case KIND_IMPORTANT:
                setTitleColor(Color.parseColor("#b25e15"));
                break;
            default:
                break;
        }
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Compared by DayInfoCache's applyLabelWithId, where the higher value wins the main text and
     * the lower one can only become the subtitle.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getFestivalId() {
        return festivalId;
    }

    public void setFestivalId(int festivalId) {
        this.festivalId = festivalId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getBadgeColor() {
        return badgeColor;
    }

    public void setBadgeColor(int badgeColor) {
        this.badgeColor = badgeColor;
    }

    public int getBadgeBackground() {
        return badgeBackground;
    }

    public void setBadgeBackground(int badgeBackground) {
        this.badgeBackground = badgeBackground;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        // Any other level leaves the badge colors as they are, so moving the level away from 6
        // does not restore the defaults.
        if (level == LEVEL_HIGHLIGHT) {
            setBadgeColor(Color.parseColor("#c51f05"));
            setBadgeBackground(Color.parseColor("#ffb83d"));
        }
    }

    public int getPrevPriority() {
        return prevPriority;
    }

    public void setPrevPriority(int prevPriority) {
        this.prevPriority = prevPriority;
    }

    public int getPrevFestivalId() {
        return prevFestivalId;
    }

    public void setPrevFestivalId(int prevFestivalId) {
        this.prevFestivalId = prevFestivalId;
    }
}
