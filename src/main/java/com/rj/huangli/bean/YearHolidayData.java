/*
 * Groups a year's SingleHolidayData entries with the year number and a published flag. parse
 * converts a HolidayOfficialEntity.YearHoliday, dropping entries that SingleHolidayData.parse
 * rejects. The query methods then filter the kept list against CalendarUtil.getToday by each
 * entry's end date, keeping list order.
 */
package com.rj.huangli.bean;

import com.rj.huangli.http.entity.holiday.HolidayOfficialEntity;
import com.rj.huangli.utils.CalendarUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YearHolidayData implements Serializable {
    private int year;
    private List<SingleHolidayData> data;
    private boolean publish;

    public List<SingleHolidayData> getData() {
        return data;
    }

    public void setData(List<SingleHolidayData> data) {
        this.data = data;
    }

    public boolean isPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * True when the given year is within one of the stored year: for 2024, the years 2023 to 2025
     * match and 2022 does not.
     */
    public boolean isRoundYear(int year) {
        return Math.abs(year - this.year) <= 1;
    }

    /**
     * Keeps every entry whose end is not after-compared earlier than today's Calendar, so an end
     * equal to today's instant stays; order follows the stored list. Returns an empty list, never
     * null, when data is null or empty.
     */
    public List<SingleHolidayData> getLatestHoliday() {
        Calendar today = CalendarUtil.getToday();
        List<SingleHolidayData> dataList = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                SingleHolidayData single = data.get(i);
                if (!today.after(single.getEnd())) {
                    dataList.add(single);
                }
            }
        }
        return dataList;
    }

    /**
     * Returns the first entry in stored order that passes the same end-date test as
     * getLatestHoliday, or null if none does.
     */
    public SingleHolidayData getSingleLatestHoliday() {
        Calendar today = CalendarUtil.getToday();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                SingleHolidayData single = data.get(i);
                if (!today.after(single.getEnd())) {
                    return single;
                }
            }
        }
        return null;
    }

    public int getDataSize() {
        return data == null ? 0 : data.size();
    }

    /**
     * Any non-zero publish value counts as published; the result's list is never null, even when
     * the entity has no entries.
     */
    public static YearHolidayData parse(HolidayOfficialEntity.YearHoliday year) {
        if (year == null) {
            return null;
        }

        YearHolidayData data = new YearHolidayData();
        data.setYear(year.getYear());
        data.setPublish(year.getPublish() != 0);

        List<SingleHolidayData> datas1 = new ArrayList<>();
        List<HolidayOfficialEntity.SingleHoliday> data1 = year.getData();
        if (data1 != null && data1.size() > 0) {
            for (int i = 0, size = data1.size(); i < size; i++) {
                HolidayOfficialEntity.SingleHoliday official = data1.get(i);
                SingleHolidayData single = SingleHolidayData.parse(official);
                if (single != null) {
                    datas1.add(single);
                }
            }
        }
        data.setData(datas1);

        return data;
    }
}
