package com.rj.huangli.notification.model;

import java.io.Serializable;

/**
 * What the resident notification shows: the lunar date, the user's city with today's weather,
 * the day's yi/ji, and whether to point at the fortune page.
 */
public class ResidentNotificationModel implements Serializable {
    /**
     * The model travels as a serializable intent extra to ResidentService, so every field must
     * stay serializable.
     */
    private String cityName;
    private int weatherIconRes;
    private String tempRange;
    private String lunarText;
    private String yi;
    private String ji;
    private boolean showFortuneGuide;

    /**
     * Leaves the strings null, the icon 0 and the guide flag false.
     */
    public ResidentNotificationModel() {
    }

    public ResidentNotificationModel(String cityName, int weatherIconRes, String tempRange, String lunarText,
                                     String yi, String ji, boolean showFortuneGuide) {
        this.cityName = cityName;
        this.weatherIconRes = weatherIconRes;
        this.tempRange = tempRange;
        this.lunarText = lunarText;
        this.yi = yi;
        this.ji = ji;
        this.showFortuneGuide = showFortuneGuide;
    }

    public String getCityName() {
        return cityName;
    }

    public int getWeatherIconRes() {
        return weatherIconRes;
    }

    public String getTempRange() {
        return tempRange;
    }

    public String getLunarText() {
        return lunarText;
    }

    public String getYi() {
        return yi;
    }

    public String getJi() {
        return ji;
    }

    public boolean isShowFortuneGuide() {
        return showFortuneGuide;
    }
}
