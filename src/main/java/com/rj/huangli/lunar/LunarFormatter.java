package com.rj.huangli.lunar;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;
import com.rj.huangli.bean.FestivalSolarTermItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Solar/lunar conversion and the texts of lunar dates, stems and branches. Solar months are
 * 0-based (as {@link Calendar#MONTH}), lunar months 1-based. A lunar date is an int array
 * {lunarYear, lunarMonth, lunarDay, leap (1 for a leap month, else 0)}. Sexagenary cycle indices
 * run 0 (甲子) to 59 (癸亥). The conversion itself is done by cn.6tail:lunar.
 */
public class LunarFormatter {

    private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] ZODIACS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    private static final String[] MONTH_NAMES = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_NAMES = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    static Lunar lunarOf(int year, int month, int day) {
        // The library takes 1-based months, so month 0 (January) is passed as 1.
        return Solar.fromYmd(year, month + 1, day).getLunar();
    }

    public static int[] solarToLunar(int year, int month, int day) {
        try {
            Lunar lunar = lunarOf(year, month, day);
            // The library marks a leap month with a negative number, e.g. -4 becomes {year, 4,
            // day, 1}.
            int m = lunar.getMonth();
            return new int[]{lunar.getYear(), Math.abs(m), lunar.getDay(), m < 0 ? 1 : 0};
        } catch (Exception e) {
            return null;
        }
    }

    public static int[] getLunarDate(int year, int month, int day) {
        return solarToLunar(year, month, day);
    }

    /**
     * The solar date of a lunar date; a leap month is taken only when the year has that leap month.
     */
    public static Calendar lunarToSolar(int lunarYear, int lunarMonth, int lunarDay, boolean isLeap) {
        try {
            // The library takes a negative month for a leap month; a month that is not the year's
            // leap month falls back to the ordinary month.
            int m = isLeap && getLeapMonth(lunarYear) == lunarMonth ? -lunarMonth : lunarMonth;
            Solar solar = Lunar.fromYmd(lunarYear, m, lunarDay).getSolar();
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes the time fields, so the result is midnight and compares by date
            // alone.
            calendar.clear();
            calendar.set(solar.getYear(), solar.getMonth() - 1, solar.getDay());
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }

    /** The leap month of a lunar year, 0 when it has none. */
    public static int getLeapMonth(int lunarYear) {
        return LunarYear.fromYear(lunarYear).getLeapMonth();
    }

    /** Days (29 or 30) of a lunar month that is not a leap month. */
    public static int getMonthDays(int lunarYear, int lunarMonth) {
        LunarMonth m = LunarMonth.fromYm(lunarYear, lunarMonth);
        return m == null ? 0 : m.getDayCount();
    }

    /** The sexagenary index of the year (changing at 立春). */
    public static int getYearIndex(int year, int month, int day) {
        Lunar lunar = lunarOf(year, month, day);
        // The year pillar changes at 立春, not at the lunar new year.
        return cycle(lunar.getYearGanIndexByLiChun(), lunar.getYearZhiIndexByLiChun());
    }

    /** The sexagenary index of the month (changing at each 节). */
    public static int getMonthIndex(int year, int month, int day) {
        Lunar lunar = lunarOf(year, month, day);
        return cycle(lunar.getMonthGanIndexExact(), lunar.getMonthZhiIndexExact());
    }

    /** The sexagenary index of the day. */
    public static int getDayIndex(int year, int month, int day) {
        Lunar lunar = lunarOf(year, month, day);
        return cycle(lunar.getDayGanIndex(), lunar.getDayZhiIndex());
    }

    public static int getDayCycle(int year, int month, int day) {
        return getDayIndex(year, month, day);
    }

    /** The sexagenary index of the double hour holding hourOfDay, on a day of the given index. */
    public static int getHourIndex(int dayIndex, int hourOfDay) {
        // Double hours start at odd hours: 23 and 0 give 子 (0), 1 gives 丑 (1), 13 gives 未 (7).
        int branch = ((hourOfDay + 1) / 2) % 12;
        // The 子 hour's stem follows the day's stem (甲 and 己 days start at 甲子, 乙 and 庚 days at 丙子,
        // and so on). E.g. dayIndex 0 with hour 13 gives stem 7, branch 7, i.e. 辛未. Hour 23 counts
        // as 子 of the day whose index is passed.
        int stem = ((dayIndex % 10) % 5 * 2 + branch) % 10;
        return cycle(stem, branch);
    }

    public static int getHourCycle(int dayCycle, int hourOfDay) {
        return getHourIndex(dayCycle, hourOfDay);
    }

    private static int cycle(int stem, int branch) {
        // Index i has stem i % 10 and branch i % 12; 6s - 5b mod 60 finds it when stem and branch
        // have the same parity. E.g. 丁丑 (3, 1) gives 18 - 5 = 13.
        return ((6 * stem - 5 * branch) % 60 + 60) % 60;
    }

    public static String getStemText(int index) {
        // The double modulo keeps negative indices in range, e.g. -1 gives 癸.
        return STEMS[((index % 10) + 10) % 10];
    }

    public static String getBranchText(int index) {
        return BRANCHES[((index % 12) + 12) % 12];
    }

    /** 甲子 .. 癸亥 for a sexagenary index. */
    public static String formatGanzhi(int index) {
        return getStemText(index) + getBranchText(index);
    }

    /** The zodiac animal of a lunar year. */
    public static String getZodiac(int lunarYear) {
        // Year 4 was a 鼠 year, e.g. 2020 gives (2016 % 12) = 0, so 鼠.
        return ZODIACS[((lunarYear - 4) % 12 + 12) % 12];
    }

    public static String getLunarMonthName(int lunarMonth, boolean leap) {
        // Month 0 wraps to 腊月 and 13 to 正月; a negative month below -11 would still go out of
        // range.
        return (leap ? "闰" : "") + MONTH_NAMES[(lunarMonth - 1 + 12) % 12];
    }

    public static String getLunarDayName(int lunarDay) {
        // Days wrap the same way within 1..30.
        return DAY_NAMES[(lunarDay - 1 + 30) % 30];
    }

    /** Month and day, e.g. 腊月廿九. */
    public static String format(int[] lunar) {
        // Arrays from solarToLunar can be null after a failed conversion.
        if (lunar == null || lunar.length < 4) {
            return "";
        }
        return getLunarMonthName(lunar[1], lunar[3] == 1) + getLunarDayName(lunar[2]);
    }

    public static String formatLunarDate(int[] lunar) {
        return format(lunar);
    }

    /** The text a calendar cell shows: the month's name on its first day, else the day's. */
    public static String getDisplayText(int[] lunar) {
        if (lunar == null || lunar.length < 4) {
            return "";
        }
        // On a first day the cell shows the month instead, e.g. 闰四月.
        return lunar[2] == 1 ? getLunarMonthName(lunar[1], lunar[3] == 1) : getLunarDayName(lunar[2]);
    }

    /** The month's name with its day, e.g. 冬月初三. */
    public static String getMonthText(int[] lunar) {
        return format(lunar);
    }

    public static int[] toLunarDate(int year, int month, int day) {
        return solarToLunar(year, month, day);
    }

    public static int[] convertToLunar(int year, int month, int day) {
        return solarToLunar(year, month, day);
    }

    /** Same as {@link #lunarToSolar}. */
    public static Calendar toCalendar(int lunarYear, int lunarMonth, int lunarDay, boolean isLeap) {
        return lunarToSolar(lunarYear, lunarMonth, lunarDay, isLeap);
    }

    public static int getLunarMonthDays(int lunarYear, int lunarMonth) {
        return getMonthDays(lunarYear, lunarMonth);
    }

    /** Days of the year's leap month, 0 when it has none. */
    public static int getLeapMonthDays(int lunarYear) {
        int leap = getLeapMonth(lunarYear);
        // A negative month selects the leap month, e.g. leap month 4 is read as fromYm(year, -4).
        return leap == 0 ? 0 : LunarMonth.fromYm(lunarYear, -leap).getDayCount();
    }

    /** Days of a solar month (0-based month). */
    public static int getSolarMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        // getActualMaximum follows leap years, e.g. 2024 with month 1 gives 29.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getCyclicalDay(int year, int month, int day) {
        return getDayIndex(year, month, day);
    }

    public static int getCyclicalMonth(int year, int month, int day) {
        return getMonthIndex(year, month, day);
    }

    public static int getCyclicalHour(int dayCycle, int hourOfDay) {
        return getHourIndex(dayCycle, hourOfDay);
    }

    public static int getDayGanZhi(int year, int month, int day) {
        return getDayIndex(year, month, day);
    }

    public static int getHourGanZhi(int dayIndex, int hourOfDay) {
        return getHourIndex(dayIndex, hourOfDay);
    }

    public static String cyclicalToString(int index) {
        return formatGanzhi(index);
    }

    public static String getGanText(int index) {
        return getStemText(index);
    }

    public static String getZhiText(int index) {
        return getBranchText(index);
    }

    public static String formatMonthDay(int[] lunar) {
        return format(lunar);
    }

    public static String formatMonthDay(Calendar calendar) {
        return format(LunarCalendar.fromCalendar(calendar));
    }

    /** The lunar year's stem-branch with the month, e.g. 丙午年冬月. */
    public static String formatYearMonth(int[] lunar) {
        if (lunar == null || lunar.length < 4) {
            return "";
        }
        // Year 4 was 甲子, so lunar[0] - 4 aligns the year with the cycle, e.g. 2026 gives 丙午. This
        // uses the lunar year number, not the 立春 year of getYearIndex.
        return formatGanzhi(lunar[0] - 4) + "年" + getLunarMonthName(lunar[1], lunar[3] == 1);
    }

    /** The year's solar terms from the day of now on (all 24 when now lies in an earlier year). */
    public static List<FestivalSolarTermItem> getSolarTermsForYear(int year, Calendar now) {
        List<FestivalSolarTermItem> result = new ArrayList<>();
        for (FestivalSolarTermItem item : solarTermsOf(year)) {
            // Terms are compared with the start of now's day, so a term falling today is still
            // listed.
            if (now == null || !item.getCalendar().before(startOfDay(now))) {
                result.add(item);
            }
        }
        return result;
    }

    /** The first count solar terms of the year. */
    public static List<FestivalSolarTermItem> getSolarTermsNextYear(int year, int count) {
        List<FestivalSolarTermItem> terms = solarTermsOf(year);
        // count is clamped to 0..size, so a negative count gives an empty list; the sublist is
        // copied so callers may change it.
        return new ArrayList<>(terms.subList(0, Math.max(0, Math.min(count, terms.size()))));
    }

    private static Calendar startOfDay(Calendar calendar) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return day;
    }

    /** The 24 solar terms falling in the solar year, by date (小寒 first, 冬至 last). */
    private static List<FestivalSolarTermItem> solarTermsOf(int year) {
        List<FestivalSolarTermItem> items = new ArrayList<>();
        // The table of the lunar year holding June 1 covers the whole solar year and some terms
        // beyond it; the name is read back from each day so it matches SOLAR_TERMS, and terms
        // outside the year or not among the 24 are skipped.
        for (Map.Entry<String, Solar> entry : Solar.fromYmd(year, 6, 1).getLunar().getJieQiTable().entrySet()) {
            Solar solar = entry.getValue();
            String name = LunarCalendar.getSolarTermName(solar.getYear(), solar.getMonth() - 1, solar.getDay());
            int index = LunarCalendar.indexOfSolarTerm(name);
            if (solar.getYear() != year || index <= 0) {
                continue;
            }
            FestivalSolarTermItem item = new FestivalSolarTermItem();
            item.setId(1000 + index);
            item.setName(name);
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(solar.getYear(), solar.getMonth() - 1, solar.getDay());
            item.setCalendar(calendar);
            items.add(item);
        }
        // Sorting by date makes the order independent of the table's iteration order.
        Collections.sort(items, (a, b) -> a.getCalendar().compareTo(b.getCalendar()));
        return items;
    }

    /** Whether the festival id is a solar term's (1001..1024), whose date moves from year to year. */
    public static boolean isLunarFestival(int festivalId) {
        // 1000 itself is not an id; solar-term ids are 1001..1024.
        return festivalId > 1000 && festivalId <= 1024;
    }
}
