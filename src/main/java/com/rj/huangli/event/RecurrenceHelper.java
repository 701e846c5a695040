package com.rj.huangli.event;

import com.rj.huangli.lunar.LunarFormatter;

import java.util.Calendar;
import java.util.Locale;

/**
 * Occurrences of repeating events. Every occurrence keeps the time of day of the event's start;
 * the first occurrence is the start itself. "next" gives the first occurrence at or after the given
 * time, "last" the latest one before it (null when the event starts at or after that time).
 */
public class RecurrenceHelper {

    /**
     * Seconds and milliseconds are cut, so occurrences fall on whole minutes and compare at minute
     * precision.
     */
    private static Calendar startOf(long dtstart) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dtstart);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The start's time of day on the date of the given day. */
    private static Calendar onDateOf(long dtstart, Calendar day) {
        Calendar c = startOf(dtstart);
        // Only the date comes from day. Hour and minute stay the start's.
        c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        return c;
    }

    public static Calendar nextDailyDate(long dtstart, Calendar current) {
        Calendar c = startOf(dtstart);
        // A start not yet passed is itself the next occurrence.
        if (!c.before(current)) return c;
        c = onDateOf(dtstart, current);
        // Gives today's occurrence if it is not yet past, else tomorrow's. E.g. start 08:00 and
        // current 09:30 give the next day at 08:00.
        if (c.before(current)) c.add(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    public static Calendar nextWeeklyDate(long dtstart, Calendar current) {
        Calendar c = startOf(dtstart);
        if (!c.before(current)) return c;
        int weekDay = c.get(Calendar.DAY_OF_WEEK);
        c = onDateOf(dtstart, current);
        while (c.before(current) || c.get(Calendar.DAY_OF_WEEK) != weekDay) c.add(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    public static Calendar nextMonthlyDate(long dtstart, Calendar current) {
        return nextInPeriod(dtstart, current, Calendar.MONTH);
    }

    public static Calendar nextYearlyDate(long dtstart, Calendar current) {
        return nextInPeriod(dtstart, current, Calendar.YEAR);
    }

    public static Calendar lastDailyDate(long dtstart, Calendar current) {
        if (!startOf(dtstart).before(current)) return null;
        Calendar c = onDateOf(dtstart, current);
        // Must be strictly before current. At an equal time it steps back a day.
        if (!c.before(current)) c.add(Calendar.DAY_OF_MONTH, -1);
        return c;
    }

    public static Calendar lastWeeklyDate(long dtstart, Calendar current) {
        Calendar start = startOf(dtstart);
        if (!start.before(current)) return null;
        int weekDay = start.get(Calendar.DAY_OF_WEEK);
        Calendar c = onDateOf(dtstart, current);
        while (!c.before(current) || c.get(Calendar.DAY_OF_WEEK) != weekDay) c.add(Calendar.DAY_OF_MONTH, -1);
        return c;
    }

    public static Calendar lastMonthlyDate(long dtstart, Calendar current) {
        return lastInPeriod(dtstart, current, Calendar.MONTH);
    }

    public static Calendar lastYearlyDate(long dtstart, Calendar current) {
        return lastInPeriod(dtstart, current, Calendar.YEAR);
    }

    /**
     * Monthly (field MONTH) or yearly (field YEAR) occurrences: the start's day of month (and month)
     * in each period; periods without that day (the 31st, 29 February) are skipped.
     */
    private static Calendar nextInPeriod(long dtstart, Calendar current, int field) {
        Calendar start = startOf(dtstart);
        if (!start.before(current)) return start;
        Calendar c = periodOf(start, current, field);
        // The scan stops after 100 periods and gives null. A 29 February start finds its day well
        // within that.
        for (int i = 0; i < 100; i++) {
            Calendar hit = dayInPeriod(start, c);
            // The hit in current's own period may already be past. The scan then moves on to the
            // next period.
            if (hit != null && !hit.before(current)) return hit;
            c.add(field, 1);
        }
        return null;
    }

    private static Calendar lastInPeriod(long dtstart, Calendar current, int field) {
        Calendar start = startOf(dtstart);
        if (!start.before(current)) return null;
        Calendar c = periodOf(start, current, field);
        // Walks back no further than the start's own period. The start itself is always an
        // occurrence before current, so it is the fallback.
        while (!c.before(periodOf(start, start, field))) {
            Calendar hit = dayInPeriod(start, c);
            if (hit != null && hit.before(current)) return hit;
            c.add(field, -1);
        }
        return start;
    }

    /** The first day of the period (month or year) holding the given day, at the start's time. */
    private static Calendar periodOf(Calendar start, Calendar day, int field) {
        // Day 1 keeps a start on the 29th to 31st from rolling into the following month when year
        // and month are set.
        Calendar c = (Calendar) start.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, day.get(Calendar.YEAR));
        // Yearly periods keep the start's month, and monthly ones take the day's month.
        c.set(Calendar.MONTH, field == Calendar.YEAR ? start.get(Calendar.MONTH) : day.get(Calendar.MONTH));
        return c;
    }

    private static Calendar dayInPeriod(Calendar start, Calendar period) {
        int day = start.get(Calendar.DAY_OF_MONTH);
        // A period too short for the day (e.g. the 31st in April) has no occurrence. Null is
        // returned instead of letting Calendar roll over.
        if (day > period.getActualMaximum(Calendar.DAY_OF_MONTH)) return null;
        Calendar c = (Calendar) period.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    /**
     * The solar dates (yyyyMMdd, comma separated, ascending) of the start's lunar month and day in
     * each lunar year from the start's up to end. A 30th falls on the 29th in a short month; a leap
     * month falls on the plain month in years without it.
     */
    public static String lunarYearlyDates(long start, long end) {
        Calendar s = startOf(start);
        // lunar holds year, month, day and a leap flag (1 = leap), as they are read below.
        int[] lunar = LunarFormatter.solarToLunar(s.get(Calendar.YEAR), s.get(Calendar.MONTH), s.get(Calendar.DAY_OF_MONTH));
        if (lunar == null) return null;
        StringBuilder sb = new StringBuilder();
        // Stops at the first date past end or at a date that cannot be converted. The result is ""
        // when even the start's own year lies past end.
        for (int year = lunar[0]; ; year++) {
            Calendar solar = LunarFormatter.lunarToSolar(year, lunar[1], lunar[2], lunar[3] == 1);
            // A 30th missing in a short month falls back to the 29th.
            if (solar == null && lunar[2] == 30) solar = LunarFormatter.lunarToSolar(year, lunar[1], 29, lunar[3] == 1);
            if (solar == null || solar.getTimeInMillis() > end) break;
            if (sb.length() > 0) sb.append(',');
            // Locale.US keeps ASCII digits, which nextBegin parses back with Integer.parseInt.
            sb.append(String.format(Locale.US, "%04d%02d%02d", solar.get(Calendar.YEAR),
                    solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH)));
        }
        return sb.toString();
    }
}
