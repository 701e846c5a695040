package com.rj.huangli.utils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a date and time out of a festival's date text, e.g. "2月4日 04:02" or "农历正月初一 00:00".
 */
public class TimeParser {

    private static final Pattern DATE = Pattern.compile("(\\d{1,2})月(\\d{1,2})日");
    /**
     * Accepts both ASCII and full-width colons; minutes need two digits.
     */
    private static final Pattern TIME = Pattern.compile("(\\d{1,2})[:：](\\d{2})");

    /**
     * The text's month and day (when it has them) and time in the given year, or null when the text
     * holds no time.
     */
    public Calendar parseTime(int year, String text) {
        if (text == null) {
            return null;
        }
        Matcher time = TIME.matcher(text);
        // Only the time is required; text with a date but no time gives null.
        if (!time.find()) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so text with no date gives 1 January of year, with seconds
        // and millis at 0.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        Matcher date = DATE.matcher(text);
        if (date.find()) {
            // Text months run from 1, Calendar months from 0.
            calendar.set(Calendar.MONTH, Integer.parseInt(date.group(1)) - 1);
            // The calendar is lenient by default, so "2月30日" rolls over into March.
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.group(2)));
        }
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.group(1)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.group(2)));
        return calendar;
    }
}
