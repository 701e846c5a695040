/*
 * Describes one tab as a serializable bean. It holds a name, a specific type code, normal and
 * selected image strings, an image mode, a corner text, a statistic event name and a start/end
 * pair of ints. isValid is the only logic, and it hands the type check to TabTypes.
 */
package com.zalritra.appfleet.bean;

import com.zalritra.appfleet.b.TabTypes;

import java.io.Serializable;

public class TabEntity implements Serializable {
    private String name;
    private int specificType;
    private String imageNormal;
    private String imageSelect;
    /**
     * Defaults to 0 until set.
     */
    private int imageMode = 0;
    private String cornerSignText;
    private String statisticEvent;
    private int startTime;
    private int endTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSpecificType() {
        return specificType;
    }

    public void setSpecificType(int specificType) {
        this.specificType = specificType;
    }

    public String getImageNormal() {
        return imageNormal;
    }

    public void setImageNormal(String imageNormal) {
        this.imageNormal = imageNormal;
    }

    public String getImageSelect() {
        return imageSelect;
    }

    public void setImageSelect(String imageSelect) {
        this.imageSelect = imageSelect;
    }

    public int getImageMode() {
        return imageMode;
    }

    public void setImageMode(int imageMode) {
        this.imageMode = imageMode;
    }

    public String getCornerSignText() {
        return cornerSignText;
    }

    public void setCornerSignText(String cornerSignText) {
        this.cornerSignText = cornerSignText;
    }

    public String getStatisticEvent() {
        return statisticEvent;
    }

    public void setStatisticEvent(String statisticEvent) {
        this.statisticEvent = statisticEvent;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public boolean isValid() {
        // Validity depends only on specificType. Name, images and times are not checked.
        return TabTypes.isValidType(specificType);
    }
}
