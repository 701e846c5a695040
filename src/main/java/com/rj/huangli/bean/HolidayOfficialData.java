/*
 * Holds the holiday schedule per year and a version number; parse builds it from a server VerData
 * payload. Both lookups scan data in list order for the current calendar year and return null when
 * nothing matches or data is empty. One takes the first published entry and the other the first
 * unpublished entry.
 */
package com.rj.huangli.bean;

import com.rj.huangli.http.entity.base.VerData;
import com.rj.huangli.http.entity.holiday.HolidayOfficialEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HolidayOfficialData implements Serializable {

    private List<YearHolidayData> data;
    private int version;

    public List<YearHolidayData> getData() {
        return data;
    }

    public void setData(List<YearHolidayData> data) {
        this.data = data;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public YearHolidayData getPredictionHoliday() {
        if (data != null && data.size() > 0) {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            for (YearHolidayData yearHolidayData: data) {
                // Only entries whose isPublish is false count here; getLatestHoliday takes the
                // published ones for the same year.
                if (!yearHolidayData.isPublish() && yearHolidayData.isRoundYear(currentYear)) {
                    return yearHolidayData;
                }
            }
        }
        return null;
    }

    public YearHolidayData getLatestHoliday() {
        if (data != null && data.size() > 0) {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            for (YearHolidayData yearHolidayData: data) {
                if (yearHolidayData.isPublish() && yearHolidayData.isRoundYear(currentYear)) {
                    return yearHolidayData;
                }
            }
        }
        return null;
    }


    public static HolidayOfficialData parse(VerData<List<HolidayOfficialEntity.YearHoliday>> holidayData) {
        // A null payload gives null rather than an empty object.
        if (holidayData == null) {
            return null;
        }
        HolidayOfficialData holidayOfficialData = new HolidayOfficialData();
        holidayOfficialData.setVersion(holidayData.getVer());
        List<YearHolidayData> list = new ArrayList<>();
        List<HolidayOfficialEntity.YearHoliday> dataList = holidayData.getData();
        // Entries that YearHolidayData.parse turns into null are skipped. List order is kept, and
        // that order decides which entry the two lookups find first. The stored list is never null
        // but may be empty.
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                YearHolidayData data = YearHolidayData.parse(dataList.get(i));
                if (data != null) {
                    list.add(data);
                }
            }
        }
        holidayOfficialData.setData(list);
        return holidayOfficialData;
    }

}
