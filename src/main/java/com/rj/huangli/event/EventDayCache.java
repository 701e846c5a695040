/*
 * Answers "which event title belongs to this calendar day" from an in-memory list of events, with
 * per-day answers memoised in an LRU map. reload fills the list from EventRepository and warms the
 * map for the current year by walking every day through getTitleForDay. Each day is matched
 * against an event's start day and its repeat rule (yearly solar or lunar, monthly, weekly,
 * daily). When several events match, findNearestEvent chooses one by closeness to the current
 * time. The list and the map are shared mutable state, and reload replaces both together.
 */
package com.rj.huangli.event;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.rj.huangli.bean.EventEntry;
import com.rj.huangli.utils.CalendarUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EventDayCache {

    /**
     * Starts empty and is only replaced by reload. Every lookup method reads this list and never
     * the database.
     */
    private List<EventEntry> eventList;
    /**
     * Keyed by CalendarUtil.toDateNumber of a day. A value is either a real title or NULL_MARKER,
     * which records that the day has no event.
     */
    private LruCache<Integer, String> titleCache;
    /**
     * Entry count, not bytes. One entry per day means about 3072 / 366 ≈ 8 years of days fit
     * before the oldest lookups are evicted.
     */
    private static final int CACHE_SIZE = 3072;
    /**
     * Sentinel title. LruCache does not accept null values, so "no event" is stored as this string
     * and turned back into null on read.
     */
    private static final String NULL_MARKER = "#$%_wnl_android_%$#";

    public EventDayCache() {
        titleCache = new LruCache<>(CACHE_SIZE);
        eventList = new ArrayList<>();
    }

    /**
     * Cache-first lookup. On a miss, the title of the nearest matching event is computed and
     * stored, so repeat calls for the same day skip the scan. A hit on the sentinel returns null,
     * the same result as an uncached day with no event.
     */
    public String getTitleForDay(final Calendar day) {
        int key = CalendarUtil.toDateNumber(day);
        String title = titleCache.get(key);
        if (title != null) {
            if (TextUtils.equals(title, NULL_MARKER)) return null;
            return title;
        }
        // Uses findNearestEvent rather than findEventForDay, so the chosen title depends on the
        // current time when the day is first cached.
        EventEntry event = findNearestEvent(day);
        if (event == null) {
            // The miss is cached as well, so empty days are not rescanned until clearCache or
            // reload.
            cacheTitle(key, NULL_MARKER);
            return null;
        }
        cacheTitle(key, event.getTitle());
        return event.getTitle();
    }

    /**
     * Returns the first event in list order that falls on the given day, using the same repeat
     * rules as getEventsOnDay. It returns null for a null day or an empty list.
     */
    private EventEntry findEventForDay(final Calendar day) {
        if ((day == null) || (eventList == null) || (eventList.size() <= 0)) return null;

        for (EventEntry event : eventList) {
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(event.getDtstart());
            if (CalendarUtil.isSameDay(day, start)) return event;

            int year = day.get(Calendar.YEAR);
            int month = day.get(Calendar.MONTH);
            int date = day.get(Calendar.DAY_OF_MONTH);

            int startYear = start.get(Calendar.YEAR);
            int startMonth = start.get(Calendar.MONTH);
            int startDate = start.get(Calendar.DAY_OF_MONTH);
            RepeatHelper.RepeatType type = event.getRepeatType();
            // Yearly events split into lunar ones, which match by a date stamp listed in rdate,
            // and solar ones, which match by month and day in any year from the start year on.
            if (type == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR) {
                if (event.isLunar()) {
                    String rdate = event.getRdate();
                    String stamp = formatDayKey(day);
                    // Plain substring test. The day's yyyyMMdd stamp only has to appear somewhere
                    // in rdate, so the string can hold many dates.
                    if ((!TextUtils.isEmpty(rdate)) && (rdate.contains(stamp))) return event;
                } else {
                    // Example: a start of 15 March 2020 matches 15 March 2020 onward, and never
                    // the same day in 2019.
                    if ((year >= startYear) && (month == startMonth) && (date == startDate)) {
                        return event;
                    }
                }
            } else if (type == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_MONTH) {
                // after() compares full instants including time of day. A start on the 31st only
                // matches months that have a 31st.
                if (day.after(start) && (date == startDate)) return event;
            } else if (type == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_WEEK) {
                int weekDay = day.get(Calendar.DAY_OF_WEEK);
                int startWeekDay = start.get(Calendar.DAY_OF_WEEK);
                // Weekday numbers come from DAY_OF_WEEK on both calendars, so a start on a Tuesday
                // matches every later Tuesday.
                if (day.after(start) && (weekDay == startWeekDay)) return event;
            } else if (type == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_DAY) {
                // Any instant after the start counts, so every later day matches.
                if (day.after(start)) return event;
            }
        }
        return null;
    }
    /**
     * A new formatter is built per call in the default locale. The stamp must use the same
     * yyyyMMdd layout as the rdate strings it is searched in.
     */
    private String formatDayKey(@NonNull final Calendar day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return sdf.format(day.getTime());
    }

    /**
     * Writes only when the key is absent, so an existing entry, sentinel included, is not
     * overwritten. The get also counts as an access for LRU ordering.
     */
    private void cacheTitle(int day, String title) {
        if (titleCache.get(day) == null) {
            titleCache.put(day, title);
        }
    }

    /**
     * Drops every memoised title, sentinel entries too. The next lookups rescan eventList.
     */
    public void clearCache() {
        titleCache.evictAll();
    }


    /**
     * Precondition: a non-null context.
     */
    public void reload(Context context) {
        if (context == null) return;
        List<EventEntry> allEvents = EventRepository.getAllEvents(context);
        // On a null context or a failed read, the method returns before clearing, so both the old
        // list and the old cache stay in use.
        if (allEvents == null) return;
        // The cache is cleared before the list is swapped so no title computed from the old list
        // survives.
        clearCache();

        eventList = allEvents;
        // Only the current year is precomputed. Other years are filled lazily by getTitleForDay.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        cacheYearTitles(year);
    }

    /**
     * Calls getTitleForDay once per day of the year to fill the cache. It needs eventList to be
     * loaded first, or every day caches the sentinel.
     */
    public void cacheYearTitles(int year) {
        Calendar starter = Calendar.getInstance();
        // Sets year, month, date, hour and minute. Seconds and milliseconds keep the values from
        // the moment getInstance was called.
        starter.set(year, 0, 1, 0, 0);
        Calendar yearEnd = Calendar.getInstance();
        yearEnd.set(year, 11, 31, 0, 0);
        // The same single calendar is advanced by one day per pass and passed to getTitleForDay.
        // Lookups read only its date fields and do not keep the calendar.
        while (starter.before(yearEnd)) {
            getTitleForDay(starter);
            starter.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Collects every matching event, not just the first, by the same rules as findEventForDay. It
     * reads the in-memory list, so the context is only null-checked. A null context or day returns
     * null, while no match returns an empty list.
     */
    public List<EventEntry> getEventsOnDay(Context context, final Calendar day) {
        if ((context == null) || (day == null)) return null;

        List<EventEntry> events = new ArrayList<>();
        for (EventEntry event : eventList) {
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(event.getDtstart());
            if (CalendarUtil.isSameDay(day, start)) {
                events.add(event);
                continue;
            }
            int year = day.get(Calendar.YEAR);
            int month = day.get(Calendar.MONTH);
            int date = day.get(Calendar.DAY_OF_MONTH);

            int startYear = start.get(Calendar.YEAR);
            int startMonth = start.get(Calendar.MONTH);
            int startDate = start.get(Calendar.DAY_OF_MONTH);
            RepeatHelper.RepeatType type = event.getRepeatType();
            if (type == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR) {
                if (event.isLunar()) {
                    String rdate = event.getRdate();
                    String stamp = formatDayKey(day);
                    if ((!TextUtils.isEmpty(rdate)) && (rdate.contains(stamp))) {
                        events.add(event);
                    }
                } else {
                    if ((year >= startYear) && (month == startMonth) && (date == startDate)) {
                        events.add(event);
                    }
                }
            } else if (type == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_MONTH) {
                if (day.after(start) && (date == startDate)) events.add(event);
            } else if (type == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_WEEK) {
                int weekDay = day.get(Calendar.DAY_OF_WEEK);
                int startWeekDay = start.get(Calendar.DAY_OF_WEEK);
                if (day.after(start) && (weekDay == startWeekDay)) events.add(event);
            } else if (type == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_DAY) {
                if (day.after(start)) events.add(event);
            }
        }
        return events;
    }

    /**
     * Returns, among events that fall on the given day, the one whose occurrence time is closest
     * to now, in either direction. It returns null when none match or when day or the list is
     * null.
     */
    public EventEntry findNearestEvent(Calendar day) {
        Calendar temp = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        long millisDiff = now.getTimeInMillis();

        long lastDiff = -1;
        EventEntry nearestEvent = null;

        if ((day == null) || (eventList == null)) return null;
        for (EventEntry event : eventList) {
            // temp starts at the event's own start instant. Its hour and minute are kept when the
            // date is moved below, so it becomes "this event's time on the given day".
            temp.setTimeInMillis(event.getDtstart());
            boolean mustHappened = false;

            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(event.getDtstart());

            // On the start day itself, temp is left at the exact start instant.
            if (CalendarUtil.isSameDay(day, start)) {
                mustHappened = true;
            } else {
                int year = day.get(Calendar.YEAR);
                int month = day.get(Calendar.MONTH);
                int date = day.get(Calendar.DAY_OF_MONTH);

                // Example: an event starting 3 May at 09:30 that repeats daily, checked for 10
                // June, gives temp 10 June 09:30.
                temp.set(year, month, date);

                int startYear = start.get(Calendar.YEAR);
                int startMonth = start.get(Calendar.MONTH);
                int startDate = start.get(Calendar.DAY_OF_MONTH);
                RepeatHelper.RepeatType type = event.getRepeatType();
                if (type == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR) {
                    if (event.isLunar()) {
                        String rdate = event.getRdate();
                        String stamp = formatDayKey(day);
                        if ((!TextUtils.isEmpty(rdate)) && (rdate.contains(stamp))) {
                            mustHappened = true;
                        }
                    } else {
                        if ((year >= startYear) && (month == startMonth) && (date == startDate)) {
                            mustHappened = true;
                        }
                    }
                } else if (type == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_MONTH) {
                    if (day.after(start) && (date == startDate)) mustHappened = true;
                } else if (type == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_WEEK) {
                    int weekDay = day.get(Calendar.DAY_OF_WEEK);
                    int startWeekDay = start.get(Calendar.DAY_OF_WEEK);
                    if (day.after(start) && (weekDay == startWeekDay)) mustHappened = true;
                } else if (type == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_DAY) {
                    if (day.after(start)) mustHappened = true;
                }
            }
            // Non-matching events are skipped before any distance is computed, so they can never
            // be chosen.
            if (!mustHappened) continue;

            long eventMillis = temp.getTimeInMillis();
            // Absolute distance, so a past occurrence can beat a future one. With now at 10:00,
            // events at 09:00 and 12:00 give 1 h and 2 h, and the 09:00 event wins.
            millisDiff = Math.abs(now.getTimeInMillis() - eventMillis);

            // lastDiff −1 marks "no candidate yet". The strict < keeps the earlier event in list
            // order on a tie.
            if ((lastDiff == -1) || (millisDiff < lastDiff)) {
                lastDiff = millisDiff;
                nearestEvent = event;
            }
        }
        return nearestEvent;
    }

}
