package com.rj.huangli.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rj.huangli.data.WeekStartSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Date helpers shared by the calendar screens and the data loaders.
 */
public class CalendarUtil {

    /**
     * A fixed 24-hour day. daysBetween adds the zone and DST offsets first, so local days still
     * count whole.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** The first and last day the calendar shows: lunar 1901-01-01 (the month grid starts at its month) to lunar 2099-11-20. */
    public static final Calendar MIN_DATE = dateOf(1901, Calendar.FEBRUARY, 19);
    public static final Calendar MAX_DATE = dateOf(2099, Calendar.DECEMBER, 31);

    private static Calendar dateOf(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the date is 00:00 rather than the current time of
        // day.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    /** Packs three numbers into one int key: a * 10000 + b * 100 + c (e.g. year, month, day). */
    public static int encodeDate(int a, int b, int c) {
        // encodeDate(12, 3, 4) gives 120304. Keys stay distinct only while b and c are 0..99.
        return a * 10000 + b * 100 + c;
    }

    public static boolean isSameDay(Calendar c1, Calendar c2) {
        if (c1 == null || c2 == null) {
            return false;
        }
        // Compares each calendar's own local year and day of year.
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
        // The clone is independent, so changing it leaves the argument alone. A null calendar
        // throws.
        return (Calendar) calendar.clone();
    }

    /** Today at 00:00. */
    public static Calendar getToday() {
        Calendar today = Calendar.getInstance();
        // HOUR_OF_DAY, not HOUR, so an afternoon time also goes to midnight.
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
        // Shifting to local time before dividing counts calendar days, not 24-hour spans. In
        // UTC+8, 23:00 to 01:00 the next day gives 1.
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
            // A new formatter each call, since SimpleDateFormat is not thread-safe. Non-lenient
            // parsing rejects a 30th of February. Trailing text after the date is ignored.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            format.setLenient(false);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(text));
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }

    /** A Unix timestamp in seconds, as text; null when it does not parse. */
    public static Calendar parseTimestamp(String text) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Seconds to milliseconds. Null or non-numeric text throws NumberFormatException,
            // which gives null. Values too large for the milliseconds to fit in a long wrap
            // instead of failing.
            calendar.setTimeInMillis(Long.parseLong(text) * 1000L);
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the column-th day of a week starting on firstDayOfWeek is a Sunday. */
    public static boolean isFirstDayOfWeek(int column, int firstDayOfWeek) {
        // Column 0 is firstDayOfWeek itself. With Monday first (2), column 6 gives (1 + 6) % 7 + 1
        // = 1, a Sunday.
        return (firstDayOfWeek - 1 + column) % 7 + 1 == Calendar.SUNDAY;
    }

    /** Whether the column-th day of a week starting on firstDayOfWeek is a Saturday. */
    public static boolean isLastDayOfWeek(int column, int firstDayOfWeek) {
        // With Sunday first (1), column 6 gives (0 + 6) % 7 + 1 = 7, a Saturday.
        return (firstDayOfWeek - 1 + column) % 7 + 1 == Calendar.SATURDAY;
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
        // Seconds are cleared first, so the rounding looks only at the minute: :12 becomes :15,
        // :15 stays and :58 rolls into the next hour.
        c.add(Calendar.MINUTE, (5 - minute % 5) % 5);
        return c.getTimeInMillis();
    }

    /** Removes the entries equal to item (all of them when all is true, else the first). */
    public static <T> void removeFromList(List<T> list, T item, boolean all) {
        if (list == null) {
            return;
        }
        // T is erased to Object, so this calls remove(Object) and removes by equals even in an
        // Integer list. A null item removes null entries.
        while (list.remove(item)) {
            if (!all) {
                return;
            }
        }
    }

    /**
     * Index 0 is Sunday, matching DAY_OF_WEEK 1.
     */
    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /** The day as a number yyyyMMdd, e.g. 20261213. */
    public static int toDateNumber(Calendar calendar) {
        // MONTH counts from 0, hence the + 1.
        return encodeDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static boolean isSameMonth(Calendar c1, Calendar c2) {
        return c1 != null && c2 != null && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    /** 星期一 .. 星期日. */
    public static String getWeekdayName(Calendar calendar) {
        return getWeekdayName(calendar, 0);
    }

    /** Style 1 gives the short form 周一 .. 周日, any other style 星期一 .. 星期日. */
    public static String getWeekdayName(Calendar calendar, int style) {
        String day = WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        return (style == 1 ? "周" : "星期") + day;
    }

    public static boolean listContains(List<String> list, String item) {
        return list != null && list.contains(item);
    }

    public static void startActivityOfClass(Context context, Class<?> cls) {
        startActivityWithBundle(context, cls, null);
    }

    public static void startActivity(Context context, Class<?> cls) {
        startActivityWithBundle(context, cls, null);
    }

    public static void startActivity(Context context, Class<?> cls, Map<String, ?> extras) {
        startActivityWithExtras(context, cls, extras);
    }

    /** Starts the screen with the extras (strings, numbers, booleans, serializables). */
    public static void startActivityWithExtras(Context context, Class<?> cls, Map<String, ?> extras) {
        Bundle bundle = new Bundle();
        if (extras != null) {
            for (Map.Entry<String, ?> entry : extras.entrySet()) {
                Object value = entry.getValue();
                // String is tested before Serializable so strings go in with putString. A null
                // value is stored as a null String, and other non-serializable values are dropped.
                if (value instanceof Integer) {
                    bundle.putInt(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(entry.getKey(), (Long) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(entry.getKey(), (Boolean) value);
                } else if (value instanceof String || value == null) {
                    bundle.putString(entry.getKey(), (String) value);
                } else if (value instanceof java.io.Serializable) {
                    bundle.putSerializable(entry.getKey(), (java.io.Serializable) value);
                }
            }
        }
        startActivityWithBundle(context, cls, bundle);
    }

    public static void startActivityWithBundle(Context context, Class<?> cls, Bundle bundle) {
        if (context == null || cls == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Starting from a non-activity context needs NEW_TASK. Start failures, such as an
        // undeclared screen, are caught and logged.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 00:00 on the first day of the month holding time. */
    public static Calendar getFirstDayOfMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return dateOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
    }

    /** 00:00 on the first day of the week holding time, weeks starting on firstDayOfWeek (1 = Sunday). */
    public static Calendar getWeekStartOfDate(long time, int firstDayOfWeek) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Calendar day = dateOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // A Wednesday (4) with Monday first (2) steps back (4 - 2 + 7) % 7 = 2 days.
        day.add(Calendar.DAY_OF_MONTH, -daysFromWeekStart(day, firstDayOfWeek));
        return day;
    }

    /** The first day of the month's grid: the start of the week holding the month's first day. */
    public static Calendar getWeekStartOfMonth(long time, int firstDayOfWeek) {
        return getWeekStartOfDate(getFirstDayOfMonth(time).getTimeInMillis(), firstDayOfWeek);
    }

    /** The rows of the month's grid (4 to 6). */
    public static int getWeekCount(long time, int firstDayOfWeek) {
        Calendar first = getFirstDayOfMonth(time);
        // A 31-day month whose 1st is a Saturday, weeks starting Sunday: (6 + 31 + 6) / 7 = 6
        // rows. A 28-day month starting on the first day of the week gives (0 + 28 + 6) / 7 = 4.
        return (daysFromWeekStart(first, firstDayOfWeek) + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
    }

    /** Days from the start of the day's week (0 to 6); for a month's 1st, the grid's days before it. */
    private static int daysFromWeekStart(Calendar day, int firstDayOfWeek) {
        // The + 7 keeps the result non-negative, since Java's % keeps the sign of a negative left
        // side.
        return (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
    }

    /** The row (from 1) of the date in its month's grid, the week starting as the user set it. */
    public static int getWeekOfMonth(Context context, Calendar date) {
        // Weeks starting Sunday and a month whose 1st is a Saturday: the 2nd is in row (6 + 2 - 1)
        // / 7 + 1 = 2.
        return (daysFromWeekStart(getFirstDayOfMonth(date.getTimeInMillis()), getFirstDayOfWeek(context)) + date.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1;
    }

    /** Months the calendar can show, MIN_DATE's to MAX_DATE's. */
    public static int getMonthCount() {
        // (2099 - 1901) * 12 + 11 - 1 = 2386, plus one gives 2387 months.
        return getMonthOffset(MAX_DATE) + 1;
    }

    /** Months from MIN_DATE's month to the date's. */
    public static int getMonthOffset(Calendar date) {
        // The day is ignored. The result is negative for months before MIN_DATE's.
        return (date.get(Calendar.YEAR) - MIN_DATE.get(Calendar.YEAR)) * 12
                + date.get(Calendar.MONTH) - MIN_DATE.get(Calendar.MONTH);
    }

    /** The first day of the month offset months after MIN_DATE's. */
    public static Calendar getMonthCalendar(int offset) {
        Calendar calendar = copyCalendar(MIN_DATE);
        // Going to the 1st before adding months keeps a late day from being clamped to the end of
        // a shorter month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, offset);
        return calendar;
    }

    /** Months from the month of start to the month of end. */
    public static int getMonthSpan(long start, long end) {
        Calendar s = Calendar.getInstance();
        s.setTimeInMillis(start);
        Calendar e = Calendar.getInstance();
        e.setTimeInMillis(end);
        return getMonthOffset(e) - getMonthOffset(s);
    }

    public static boolean isMinMonth(Calendar date) {
        return isSameMonth(date, MIN_DATE);
    }

    public static boolean isMaxMonth(Calendar date) {
        return isSameMonth(date, MAX_DATE);
    }

    /** Whether the day lies from min's day to max's day, both included. */
    public static boolean isInclusiveRange(Calendar day, Calendar min, Calendar max) {
        // min and max must not be null; a null day gives false. Only whole days count, not the
        // time of day.
        return day != null && daysBetween(min.getTimeInMillis(), day.getTimeInMillis()) >= 0
                && daysBetween(day.getTimeInMillis(), max.getTimeInMillis()) >= 0;
    }

    /** Whether the calendar can show the day (MIN_DATE to MAX_DATE). */
    public static boolean isInRange(Calendar day) {
        return isInclusiveRange(day, MIN_DATE, MAX_DATE);
    }

    /** Whether time lies in the current week, weeks starting on firstDayOfWeek. */
    public static boolean isInCurrentWeek(long time, int firstDayOfWeek) {
        // Both starts are built the same way, so equals compares just their instants.
        return getWeekStartOfDate(time, firstDayOfWeek).equals(getWeekStartOfDate(System.currentTimeMillis(), firstDayOfWeek));
    }

    /** 06:00 to 18:00. */
    public static boolean isDaytime(Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // 18:00 itself already counts as night.
        return hour >= 6 && hour < 18;
    }
}
