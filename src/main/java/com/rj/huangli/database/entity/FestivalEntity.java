package com.rj.huangli.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One festival row: a solar (dateType 0) or lunar (dateType 1) month and day, kept from startYear
 * to endYear (0 for no bound on that side).
 */
@Entity(tableName = "festival")
public class FestivalEntity {
    /**
     * festival_detail rows are looked up by this same id.
     */
    @PrimaryKey
    private int festivalId;
    private int month;
    private int day;
    private int priority;
    private String name;
    private String shortName;
    private int startYear;
    private int endYear;
    /**
     * Queries treat 0 as a solar date and 1 as a lunar date.
     */
    private int dateType;
    private int type;

    /** Whether the festival is kept in the given year. */
    public boolean isValid(int year) {
        // Any bound that is zero or negative is open. For example, start 2000 and end 0 holds from
        // 2000 on; start 0 and end 2010 holds up to and including 2010.
        return (startYear <= 0 || year >= startYear) && (endYear <= 0 || year <= endYear);
    }

    public int getFestivalId() { return festivalId; }
    public void setFestivalId(int festivalId) { this.festivalId = festivalId; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getShortName() { return shortName; }
    public void setShortName(String shortName) { this.shortName = shortName; }
    public int getStartYear() { return startYear; }
    public void setStartYear(int startYear) { this.startYear = startYear; }
    public int getEndYear() { return endYear; }
    public void setEndYear(int endYear) { this.endYear = endYear; }
    public int getDateType() { return dateType; }
    public void setDateType(int dateType) { this.dateType = dateType; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
