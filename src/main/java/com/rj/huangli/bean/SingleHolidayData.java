/*
 * Represents one holiday period: its named day, a start and end date, an inclusive day count, two
 * position-paired lists of inner names and dates, and an extra date list. parse builds it from a
 * HolidayOfficialEntity.SingleHoliday, turning date strings into Calendars through
 * CalendarUtil.parseDate and rejecting the whole entry or skipping single items when parsing
 * fails. isInHoliday then tests a date against the stored start and end.
 */
package com.rj.huangli.bean;

import android.text.TextUtils;

import com.rj.huangli.http.entity.holiday.HolidayOfficialEntity;
import com.rj.huangli.utils.CalendarUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SingleHolidayData implements Serializable {
    private Calendar holiday;
    private Calendar start;
    private Calendar end;
    private List<Calendar> innerDates;
    private List<String> innerNames;
    private int duration;
    private String name;
    private List<Calendar> eData;

    public Calendar getHoliday() {
        return holiday;
    }

    public void setHoliday(Calendar holiday) {
        this.holiday = holiday;
    }

    public List<Calendar> getData() {
        return eData;
    }

    public void setData(List<Calendar> data) {
        this.eData = data;
    }

    public Calendar getEnd() {
        return end;
    }

    public void setEnd(Calendar end) {
        this.end = end;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getName() {
        // Null is reported as an empty string, so callers never get null, even before setName.
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Calendar getStart() {
        return start;
    }

    public void setStart(Calendar start) {
        this.start = start;
    }

    public List<Calendar> getInnerDates() {
        return innerDates;
    }

    public void setInnerDates(List<Calendar> innerDates) {
        this.innerDates = innerDates;
    }

    public List<String> getInnerNames() {
        return innerNames;
    }

    public void setInnerNames(List<String> innerNames) {
        this.innerNames = innerNames;
    }

    /**
     * Both bounds are inclusive, reading daysBetween(a, b) as the signed day count from a to b:
     * with start Oct 1 and end Oct 7, Oct 1 and Oct 7 both return true, Sep 30 gives a negative
     * first count and returns false. start and end are read without a null check, so they must be
     * set.
     */
    public boolean isInHoliday(Calendar calendar) {
        if (calendar == null) {
            return false;
        }

        long beforeStart = CalendarUtil.daysBetween(start.getTimeInMillis(), calendar.getTimeInMillis());
        long afterEnd = CalendarUtil.daysBetween(calendar.getTimeInMillis(), end.getTimeInMillis());

        return beforeStart >= 0 && afterEnd >= 0;
    }

    /**
     * Returns null when the entity is null, the name is empty, or any of the holiday, start or end
     * strings fails to parse; otherwise every list in the result is non-null, possibly empty.
     */
    public static SingleHolidayData parse(HolidayOfficialEntity.SingleHoliday holiday) {
        if (holiday == null) {
            return null;
        }

        String name = holiday.getName();
        String holidayTime = holiday.getHoliday();
        String start = holiday.getHStart();
        String end = holiday.getHEnd();

        Calendar startTime = CalendarUtil.parseDate(start);
        Calendar endTime = CalendarUtil.parseDate(end);
        Calendar holidayDay = CalendarUtil.parseDate(holidayTime);
        if (TextUtils.isEmpty(name)
                || holidayDay == null
                || startTime == null
                || endTime == null) {
            return null;
        }

        SingleHolidayData data = new SingleHolidayData();
        data.setName(name);
        data.setHoliday(holidayDay);
        data.setStart(startTime);
        data.setEnd(endTime);
        // The count includes both ends: start Oct 1 and end Oct 7 are 6 days apart, stored as 7.
        int duration = (int) CalendarUtil.daysBetween(startTime.getTimeInMillis(), endTime.getTimeInMillis());
        data.setDuration(duration + 1);

        List<String> innerHolidays = new ArrayList<>();
        List<Calendar> innerDates = new ArrayList<>();
        List<String> innerNames = holiday.getInnerNames();
        List<String> innerEndDates = holiday.getInnerDates();

        // Names and dates are matched by position, so they are read only when both lists exist and
        // have equal length; otherwise both inner lists are stored empty.
        if (innerNames != null && innerEndDates != null && innerNames.size() == innerEndDates.size()) {
            int size = innerNames.size();
            for (int i = 0; i < size; i++) {
                String oneName = innerNames.get(i);
                Calendar oneDate = CalendarUtil.parseDate(innerEndDates.get(i));
                // A pair with an empty name or an unparsable date is dropped as a whole, keeping
                // the two output lists the same length and aligned.
                if (TextUtils.isEmpty(oneName) || oneDate == null) {
                    continue;
                }
                innerHolidays.add(oneName);
                innerDates.add(oneDate);
            }
        }
        data.setInnerNames(innerHolidays);
        data.setInnerDates(innerDates);

        List<Calendar> data1 = new ArrayList<>();
        List<String> extraData = holiday.getEData();
        // Unparsable extra dates are dropped one at a time, so the stored list can be shorter than
        // the entity's.
        if (extraData != null && extraData.size() > 0) {
            for (int i = 0, size = extraData.size(); i < size; i++) {
                String date = extraData.get(i);
                Calendar calendar = CalendarUtil.parseDate(date);
                if (calendar != null) {
                    data1.add(calendar);
                }
            }
        }
        data.setData(data1);

        return data;
    }
}
