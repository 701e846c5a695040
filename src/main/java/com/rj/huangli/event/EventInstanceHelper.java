package com.rj.huangli.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.rj.huangli.bean.EventEntry;
import com.rj.huangli.database.DatabaseManager;
import com.rj.huangli.database.HuangliDatabaseHelper;

import java.util.Calendar;
import java.util.List;

/**
 * Keeps the "instances" table: one row per event holding its coming occurrence (begin, end, and
 * the minutes of day they fall on), which AlertService reads to schedule reminders.
 */
public class EventInstanceHelper {

    /**
     * Nothing is written when context or event is null or when event.isNewEvent() is true.
     * Otherwise the event gets one row for its occurrence after the current time.
     */
    public static void updateInstances(Context context, EventEntry event, boolean isNew) {
        if (context == null || event == null || event.isNewEvent()) return;
        // An edited event's old row is removed first, so the table keeps one row per event. A new
        // event has no row to remove.
        if (!isNew) deleteInstancesByEvent(context, event.getId());
        insertInstance(context, event, System.currentTimeMillis());
    }

    public static void deleteInstancesByEvent(Context context, long eventId) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(context);
        if (db == null) return;
        try {
            db.delete("instances", "eventId=?", new String[]{String.valueOf(eventId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** ids is a parenthesised list of event ids, e.g. "(3,7)". */
    public static void deleteInstancesByIds(Context context, String ids) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(context);
        if (db == null || TextUtils.isEmpty(ids)) return;
        try {
            db.delete("instances", "eventId IN " + ids, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole table. If clearing fails, nothing is re-inserted, so rows are never
     * doubled. Every event is computed against the same instant.
     */
    public static void refreshAllInstances(Context context) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(context);
        if (db == null) return;
        try {
            db.delete("instances", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        List<EventEntry> events = EventRepository.getAllEvents(context);
        if (events == null) return;
        long now = System.currentTimeMillis();
        for (EventEntry event : events) insertInstance(context, event, now);
    }

    private static void insertInstance(Context context, EventEntry event, long now) {
        HuangliDatabaseHelper helper = HuangliDatabaseHelper.getInstance(context);
        if (helper == null) return;
        long begin = nextBegin(event, now);
        // The instance keeps the event's length, and an end before the start gives a zero-length
        // instance. E.g. start 10:00, end 11:30, next begin tomorrow 10:00 gives an end of
        // tomorrow 11:30.
        long end = begin + Math.max(0, event.getDtend() - event.getDtstart());
        ContentValues values = new ContentValues();
        values.put("eventId", event.getId());
        values.put("begin", begin);
        values.put("end", end);
        values.put("startMinute", minuteOfDay(begin));
        values.put("endMinute", minuteOfDay(end));
        try {
            helper.insertInstance(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The event's occurrence after the given time, or for an event that does not repeat its start
     * (even when past).
     */
    public static long nextBegin(EventEntry event, long now) {
        long begin = event.getNextComingDay();
        RepeatHelper.RepeatType type = event.getRepeatType();
        // A coming day still ahead is kept as it is. An event that does not repeat keeps it even
        // when it is past.
        if (begin > now || type == RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT) return begin;
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(event.getDtstart());
        if (event.isLunar()) {
            // Lunar events repeat on the solar dates listed in rdate (yyyyMMdd, ascending). The
            // first one after now, at the start's hour and minute, wins. Entries not 8 characters
            // long are skipped, and when none is later the stored coming day stands.
            if (TextUtils.isEmpty(event.getRdate())) return begin;
            for (String date : event.getRdate().split(",")) {
                if (date.length() != 8) continue;
                Calendar c = Calendar.getInstance();
                c.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
                        Integer.parseInt(date.substring(6, 8)), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), 0);
                c.set(Calendar.MILLISECOND, 0);
                if (c.getTimeInMillis() > now) return c.getTimeInMillis();
            }
            return begin;
        }
        Calendar after = Calendar.getInstance();
        // One second past now, because the helpers return the first occurrence at or after their
        // argument. An occurrence at exactly now is therefore not chosen again.
        after.setTimeInMillis(now + DateUtils.SECOND_IN_MILLIS);
        Calendar next;
        if (type == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_DAY) {
            next = RecurrenceHelper.nextDailyDate(event.getDtstart(), after);
        } else if (type == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_WEEK) {
            next = RecurrenceHelper.nextWeeklyDate(event.getDtstart(), after);
        } else if (type == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_MONTH) {
            next = RecurrenceHelper.nextMonthlyDate(event.getDtstart(), after);
        } else {
            next = RecurrenceHelper.nextYearlyDate(event.getDtstart(), after);
        }
        // Null comes only from a monthly or yearly rule whose day did not occur within the 100
        // periods scanned. The stored coming day then stands.
        return next == null ? begin : next.getTimeInMillis();
    }

    /**
     * Local minutes since midnight, 0..1439. E.g. 13:45 gives 825. The end may fall on a later day
     * than the begin.
     */
    private static int minuteOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}
