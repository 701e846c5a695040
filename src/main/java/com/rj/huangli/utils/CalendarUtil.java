package com.rj.huangli.utils;

import android.content.Context;

import com.rj.huangli.data.WeekStartSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers shared by the calendar screens and the data loaders.
 */
public class CalendarUtil {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** The first and last day the calendar shows. */
    public static final Calendar MIN_DATE = dateOf(1901, Calendar.JANUARY, 1);
    public static final Calendar MAX_DATE = dateOf(2099, Calendar.DECEMBER, 31);

    private static Calendar dateOf(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    /** Packs three numbers into one int key: a * 10000 + b * 100 + c (e.g. year, month, day). */
    public static int encodeDate(int a, int b, int c) {
        return a * 10000 + b * 100 + c;
    }

    public static boolean isSameDay(Calendar c1, Calendar c2) {
        if (c1 == null || c2 == null) {
            return false;
        }
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDay(long t1, long t2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(t1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(t2);
        return isSameDay(c1, c2);
    }

    public static Calendar copyCalendar(Calendar calendar) {
        return (Calendar) calendar.clone();
    }

    /** Today at 00:00. */
    public static Calendar getToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    /** Whole calendar days from the day of start to the day of end (negative when end is earlier). */
    public static long daysBetween(long start, long end) {
        Calendar s = Calendar.getInstance();
        s.setTimeInMillis(start);
        Calendar e = Calendar.getInstance();
        e.setTimeInMillis(end);
        long startDay = (start + s.get(Calendar.ZONE_OFFSET) + s.get(Calendar.DST_OFFSET)) / DAY_MILLIS;
        long endDay = (end + e.get(Calendar.ZONE_OFFSET) + e.get(Calendar.DST_OFFSET)) / DAY_MILLIS;
        return endDay - startDay;
    }

    /** Parses "yyyy-MM-dd"; null when it does not parse. */
    public static Calendar parseDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            format.setLenient(false);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(text));
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }

    /** The first day of week chosen in the settings, as a Calendar day (1 = Sunday). */
    public static int getFirstDayOfWeek(Context context) {
        return WeekStartSettings.getWeekStart(context);
    }

    /** The time rounded up to the next whole five minutes, seconds cleared. */
    public static long roundUpToFiveMinutes(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int minute = c.get(Calendar.MINUTE);
        c.add(Calendar.MINUTE, (5 - minute % 5) % 5);
        return c.getTimeInMillis();
    }

    /** Removes the entries equal to item (all of them when all is true, else the first). */
    public static <T> void removeFromList(List<T> list, T item, boolean all) {
        if (list == null) {
            return;
        }
        while (list.remove(item)) {
            if (!all) {
                return;
            }
        }
    }
}
