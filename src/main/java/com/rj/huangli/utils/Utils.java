package com.rj.huangli.utils;

import java.util.Calendar;

/** Small shared helpers: the weekday name of a day. */
public class Utils {
    /** 周一 .. 周日 */
    public static final int WEEK_NAME_TYPE_SIMPLE = 1;

    /** The weekday name of the day: type WEEK_NAME_TYPE_SIMPLE gives 周一, any other 星期一. */
    public static String getWeekString(Calendar calendar, int type) {
        // Both arguments are handed on unchanged; the naming rules belong to
        // CalendarUtil.getWeekdayName.
        return CalendarUtil.getWeekdayName(calendar, type);
    }
}
