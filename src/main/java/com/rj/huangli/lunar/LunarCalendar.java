package com.rj.huangli.lunar;

import android.text.TextUtils;

import com.rj.huangli.bean.LunarDateInfo;

import java.util.Calendar;

/**
 * Lunar dates and solar terms of a solar day (see {@link LunarFormatter} for the array form).
 * Solar-term ids are 1001 (立春) to 1024 (大寒), in the order of the year from 立春.
 */
public class LunarCalendar {

    /**
     * The order fixes the ids, since id = 1000 + position + 1; reordering changes every id.
     */
    public static final String[] SOLAR_TERMS = {"立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
            "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分",
            "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒"};

    public static int[] solarToLunar(int year, int month, int day) {
        return LunarFormatter.solarToLunar(year, month, day);
    }

    public static int[] solarToLunar(Calendar calendar) {
        return fromCalendar(calendar);
    }

    public static int[] getLunarDate(int year, int month, int day) {
        return LunarFormatter.solarToLunar(year, month, day);
    }

    public static int[] getLunarDate(Calendar calendar) {
        return fromCalendar(calendar);
    }

    public static int[] fromSolarDate(int year, int month, int day) {
        return LunarFormatter.solarToLunar(year, month, day);
    }

    public static int[] fromCalendar(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        // Calendar.MONTH is 0-based, as LunarFormatter expects; a failed conversion returns null.
        return LunarFormatter.solarToLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** The solar term that begins on the day, or "". */
    public static String getSolarTermName(Calendar calendar) {
        // calendar must not be null here.
        return getSolarTermName(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** The solar term that begins on the day (0-based month), or "". */
    static String getSolarTermName(int year, int month, int day) {
        String name = LunarFormatter.lunarOf(year, month, day).getJieQi();
        // The library gives null on a day without a solar term; that is turned into "".
        return name == null ? "" : name;
    }

    /** 1 (立春) .. 24 (大寒), 0 for no solar term. */
    static int indexOfSolarTerm(String name) {
        for (int i = 0; i < SOLAR_TERMS.length; i++) {
            // Only an exact name matches; "" and null give 0.
            if (SOLAR_TERMS[i].equals(name)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The day's solar term: index 1..24 (0 if none) and its name as label. */
    public static LunarDateInfo getDateInfo(Calendar calendar) {
        LunarDateInfo info = new LunarDateInfo();
        if (calendar == null) {
            return info;
        }
        info.setCalendar(calendar);
        String name = getSolarTermName(calendar);
        int index = indexOfSolarTerm(name);
        // A day without a solar term keeps the info's own index and label.
        if (index > 0) {
            info.setIndex(index);
            info.setLabel(name);
        }
        return info;
    }

    /** 1001..1024 for a day that begins a solar term, else 0. */
    public static int getSolarTermId(LunarDateInfo info) {
        // E.g. index 22 (冬至) gives 1022.
        return info == null || info.getIndex() <= 0 ? 0 : 1000 + info.getIndex();
    }

    /** The label a calendar cell shows for the day besides festivals: its solar term, or null. */
    public static String getLunarLabel(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        String name = getSolarTermName(calendar);
        // "" becomes null, so callers test for null only.
        return TextUtils.isEmpty(name) ? null : name;
    }

    /** The day's solar term as a festival entry's name, or "". */
    public static String getLunarDayText(Calendar calendar) {
        return calendar == null ? "" : getSolarTermName(calendar);
    }

    public static String getSpecialDayText(Calendar calendar) {
        return getLunarDayText(calendar);
    }

    /** The solar-term id (1001..1024) of a solar term's name, 0 for other text. */
    public static int parseLunarDay(String text) {
        int index = indexOfSolarTerm(text);
        // E.g. "清明" gives 1005.
        return index > 0 ? 1000 + index : 0;
    }
}
