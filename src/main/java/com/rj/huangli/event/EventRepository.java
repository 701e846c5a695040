/*
 * Provides static read and write access to the SQLite "events" table. It also handles the
 * follow-up work every successful write needs: the reminder mask is saved, instance rows are
 * rebuilt or deleted, alarms are cancelled, the alert service is restarted, and an
 * event_info_changed broadcast is sent. Reads turn each cursor row into an EventEntry through
 * cursorToEntry. Day matching repeats the repeat rules used by EventDayCache, but reads fresh rows
 * on each call. Exceptions are caught and logged, and then reported as false or null rather than
 * thrown.
 */
package com.rj.huangli.event;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.rj.huangli.alerts.AlertService;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.bean.EventEntry;
import com.rj.huangli.database.DatabaseManager;
import com.rj.huangli.utils.AndroidSystemUtils;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.ListUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class EventRepository {

    /**
     * Picks insert or update from isNewEvent. reminder is a mask built by ReminderHelper, and any
     * value above 0 counts as "has a reminder" for repairEvent.
     */
    public static boolean saveEvent(Context context, final EventEntry event, final int reminder) {
        if ((context == null) || (event == null)) return false;
        if (event.isNewEvent()) return insertEvent(context, event, reminder);
        return updateEvent(context, event, reminder);
    }

    /**
     * Rejects events that fail isValid before any database work.
     */
    private static boolean insertEvent(Context context, final EventEntry event, final int reminder) {
        if ((context == null) || (event == null) || (!event.isValid())) return false;
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(context);
        if (db == null)  return false;

        // Repair runs before getContentValues so the written row carries the repaired fields.
        event.repairEvent(reminder > 0);
        long key = -1;
        try {
            key = db.insert("events", null, event.getContentValues());
            if (key > 0) {
                // The new row id is set on the entry before the reminder mask and instances are
                // saved, because both are keyed by that id.
                event.setId(key);
                ReminderHelper.saveMask(context, reminder, key);
                context.sendBroadcast(new Intent("com.runji.calendar.action.event_info_changed"));
                EventInstanceHelper.updateInstances(context, event, true);
                AlertService.startAlertService(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // insert returns −1 on failure, so any other value counts as success. Side effects above
        // run only when the key is above 0.
        return key != -1;
    }

    /**
     * −1 means "no id" and is rejected. Instances, alarms and listeners are updated only when a
     * row was actually deleted.
     */
    public static boolean deleteEvent(Context context, final long id) {
        if ((context == null) || (id == -1)) return false;
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(context);
        if (db == null)  return false;

        int ret = 0;
        try {
            ret = db.delete("events", "id=?", new String[]{String.valueOf(id)});
            if (ret > 0) {
                EventInstanceHelper.deleteInstancesByEvent(context, id);
                AlertService.startAlertService(context);
                AlarmCleaner.cancelAlarm(context, id);
                context.sendBroadcast(new Intent("com.runji.calendar.action.event_info_changed"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return ret > 0;
    }

    /**
     * Deletes many events in one statement and returns true if at least one row went.
     */
    public static boolean deleteEvents(Context context, final Set<Long> eventIds) {
        if ((context == null) || (eventIds == null) || (eventIds.size() <= 0)) return false;
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(context);
        if (db == null)  return false;

        int ret = 0;
        try {
            // Builds an IN list from the ids. For example, {4, 7} gives "(4,7)". The same text is
            // reused to delete the matching instance rows.
            StringBuilder sb = new StringBuilder();
            sb.append('(');
            for (Long eventId : eventIds) {
                sb.append(eventId);
                sb.append(',');
            }
            // Removes the comma after the last id so the list is valid SQL.
            if (sb.charAt(sb.length() - 1) == ',') sb.deleteCharAt(sb.length() - 1);
            sb.append(')');

            ret = db.delete("events", "id IN " + sb.toString(), null);
            if (ret > 0) {
                EventInstanceHelper.deleteInstancesByIds(context, sb.toString());
                AlertService.startAlertService(context);
                AlarmCleaner.cancelAlarms(context, eventIds);
                context.sendBroadcast(new Intent("com.runji.calendar.action.event_info_changed"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return ret > 0;
    }

    /**
     * Writes all columns of the entry over the row with its id, then refreshes reminders and
     * instances. The old alarm is cancelled before the alert service is restarted, so alarms are
     * rescheduled from the updated data.
     */
    private static boolean updateEvent(Context context, final EventEntry event, final int reminder) {

        if ((context == null) || (event == null)) return false;
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(context);
        if (db == null) return false;
        event.repairEvent(reminder > 0);
        int ret = 0;
        try {
            // ret is the number of rows changed. 0 means no row has this id, and nothing else is
            // touched.
            ret = db.update("events", event.getContentValues(), "id=?", new String[]{String.valueOf(event.getId())});
            if (ret > 0) {
                ReminderHelper.saveMask(context, reminder, event.getId());
                context.sendBroadcast(new Intent("com.runji.calendar.action.event_info_changed"));
                EventInstanceHelper.updateInstances(context, event, false);
                AlarmCleaner.cancelAlarm(context, event.getId());
                AlertService.startAlertService(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return ret > 0;
    }

    /**
     * Returns the row with this id, or null when absent, on −1 or on any error. The cursor is
     * closed in every case.
     */
    public static EventEntry getEvent(Context context, final long id) {
        if ((context == null) || (id == -1)) return null;
        SQLiteDatabase db = DatabaseManager.getReadableDatabase(context);
        if (db == null)  return null;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM events WHERE id=" + String.valueOf(id), null);
            if (cursor.moveToNext()) return cursorToEntry(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Returns the first row whose type column equals 1001, or null if there is none.
     */
    public static EventEntry getSpecialEvent(Context context) {
        if (context == null) return null;
        SQLiteDatabase db = DatabaseManager.getReadableDatabase(context);
        if (db == null)  return null;

        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM events WHERE type=" + String.valueOf(1001);
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) return cursorToEntry(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return null;
    }


    /**
     * Returns every row ordered by the type column. It returns an empty list when the table is
     * empty, and null when the context or database is missing or the query fails.
     */
    public static List<EventEntry> getAllEvents(Context context) {
        if (context == null) return null;
        SQLiteDatabase db = DatabaseManager.getReadableDatabase(context);
        if (db == null) return null;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM events ORDER BY type", null);

            List<EventEntry> events = new ArrayList<>();
            while (cursor.moveToNext()) {
                EventEntry event = cursorToEntry(cursor);
                if (event != null) events.add(event);
            }
            return events;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return null;
    }

    private static String formatDayKey(@NonNull final Calendar day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return sdf.format(day.getTime());
    }

    /**
     * Unlike the cache version, this reads all rows from the database on each call. It returns
     * null when the table has no events at all, and an empty list when events exist but none fall
     * on the day.
     */
    public static List<EventEntry> getEventsOnDay(Context context, final Calendar day) {
        if ((context == null) || (day == null)) return null;

        List<EventEntry> allEvents = getAllEvents(context);
        if ((allEvents == null) || (allEvents.size() <= 0)) return null;
        List<EventEntry> events = new ArrayList<>();

        for (EventEntry event : allEvents) {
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
     * From the events on today's date, picks the one whose getLatestHappenedDay is after today's
     * instant and earliest among those. For example, with today at 08:00 and candidates at 09:00
     * and 14:00, the 09:00 event is chosen. It returns null when nothing qualifies.
     */
    public static EventEntry getNextEvent(Calendar today) {
        List<EventEntry> todayEvents = getEventsOnDay(CalendarApplication.getAppContext(), today);
        if (ListUtils.getSize(todayEvents) <= 0) return null;

        EventEntry nextEvent = null;
        long milliseconds = today.getTimeInMillis();

        for (int i = 0; i < todayEvents.size(); i++) {
            EventEntry event = todayEvents.get(i);
            if ((event != null) && (event.getLatestHappenedDay() > milliseconds)) {
                if ((nextEvent == null) || (nextEvent.getLatestHappenedDay() > event.getLatestHappenedDay())) {
                    nextEvent = event;
                }
            }
        }
        return nextEvent;
    }


    /**
     * True only when the row exists and its method column is 0. A missing row or an error gives
     * false.
     */
    public static boolean isNotificationMethod(Context context, final long id) {
        if ((context == null) || (id == -1)) return false;
        SQLiteDatabase db = DatabaseManager.getReadableDatabase(context);
        if (db == null)  return false;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM events WHERE id=" + String.valueOf(id), null);
            if ((cursor == null) || (!cursor.moveToNext())) return false;

            int method = cursor.getInt(cursor.getColumnIndex("method"));
            return method == 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return false;
    }


    /**
     * Stores 0 for "in notification" and −1 otherwise, matching what isNotificationMethod reads.
     * No broadcast or alarm work follows this write.
     */
    public static boolean setEventMethod(Context context, final long id, boolean inNotification) {
        if ((context == null) || (id == -1)) return false;
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(context);
        if (db == null)  return false;

        int ret = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("method", inNotification ? 0 : -1);
            ret = db.update("events", values, "id=?", new String[]{String.valueOf(id)});
            return ret > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gives every event that has no alarm an "alert when the event happens" reminder. Events
     * already flagged with hasAlarm are left unchanged.
     */
    public static void initAlarms(Context context) {
        List<EventEntry> allEvents = getAllEvents(context);
        if ((allEvents == null) || (allEvents.size() <= 0)) return;

        List<ReminderHelper.ReminderType> types = new ArrayList<>();
        types.add(ReminderHelper.ReminderType.RT_EVENT_HAPPEN);
        // The mask holds only RT_EVENT_HAPPEN.
        int reminder = ReminderHelper.toMask(types);

        for (EventEntry event : allEvents) {
            if (event.isHasAlarm()) continue;
            event.setHasAlarm(true);
            event.setMethod(-1);
            // Each update runs the full updateEvent side effects, so each changed event gets its
            // own broadcast and alert-service restart.
            EventRepository.updateEvent(context, event, reminder);
        }
    }

    /**
     * Copies every column into a new entry. Integer flags become booleans, where any nonzero value
     * means true. A column missing from the cursor makes getColumnIndex return −1, and the read
     * that follows throws, which the callers catch.
     */
    private static EventEntry cursorToEntry(Cursor cursor) {
        if (cursor == null) return null;
        EventEntry event = new EventEntry();
        event.setId(cursor.getLong(cursor.getColumnIndex("id")));
        event.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        event.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        event.setDtstart(cursor.getLong(cursor.getColumnIndex("dtstart")));
        event.setDtend(cursor.getLong(cursor.getColumnIndex("dtend")));
        event.setEventTimezone(cursor.getString(cursor.getColumnIndex("eventTimezone")));
        event.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
        event.setLunar(cursor.getInt(cursor.getColumnIndex("lunar")) != 0);
        event.setAccessLevel(cursor.getInt(cursor.getColumnIndex("accessLevel")));
        event.setHasAlarm(cursor.getInt(cursor.getColumnIndex("hasAlarm")) != 0);
        event.setRrule(cursor.getString(cursor.getColumnIndex("rrule")));
        event.setRdate(cursor.getString(cursor.getColumnIndex("rdate")));
        event.setReminderMinutes(cursor.getInt(cursor.getColumnIndex("minutes")));
        event.setMethod(cursor.getInt(cursor.getColumnIndex("method")));
        event.setType(cursor.getInt(cursor.getColumnIndex("type")));
        event.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
        return event;
    }

}
