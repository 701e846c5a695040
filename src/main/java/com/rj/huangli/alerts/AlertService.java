package com.rj.huangli.alerts;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.rj.huangli.R;
import com.rj.huangli.activity.EditEventInfoActivity;
import com.rj.huangli.bean.EventEntry;
import com.rj.huangli.database.DatabaseManager;
import com.rj.huangli.event.EventInstanceHelper;
import com.rj.huangli.event.EventRepository;
import com.rj.huangli.utils.AndroidSystemUtils;

/**
 * Reminder alarms. Each start reads the coming occurrence of every event (table "instances") with
 * its reminder offsets (table "reminder") and sets one AlarmManager alarm for the earliest reminder
 * time still ahead. When that alarm comes, the service posts a notification for each reminder due
 * (events whose reminder switch is on, method 0) and notes it in "alarmed" so it is given once.
 * A repeating event whose reminders for its occurrence have all come moves on to its next
 * occurrence before the next alarm is set.
 */
public class AlertService extends IntentService {

    public static final String ACTION_ALERT = "com.runji.calendar.action.EVENT_ALERT";
    public static final String EXTRA_ALERT_TIME = "com.runji.calendar.EXTRA_ALERT_TIME";
    public static final String CHANNEL_ID = "event_reminder";

    /**
     * This gives one row per reminder of each event's stored occurrence, and only for events whose
     * method is 0.
     */
    private static final String DUE_SQL = "SELECT i.eventId, i.begin, r.minutes FROM instances i"
            + " JOIN reminder r ON r.eventId = i.eventId JOIN events e ON e.id = i.eventId WHERE e.method = 0";

    public static void startAlertService(Context context) {
        if (context == null) return;
        AndroidSystemUtils.startService(context, new Intent(context, AlertService.class));
    }

    public AlertService() {
        super("com.runji.calendar.AlertService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        long now = System.currentTimeMillis();
        if (intent != null && ACTION_ALERT.equals(intent.getAction())) {
            // The window starts at the time the alarm was set for, so an alarm that fires late
            // still posts the reminders that fell due while it waited. Without the extra, the
            // window shrinks to exactly now.
            postDueAlerts(intent.getLongExtra(EXTRA_ALERT_TIME, now), now);
        }
        // Due reminders are posted before the occurrences move on. Advancing first would shift
        // begin, and the old occurrence's reminders would no longer match. The next alarm is set
        // last so it sees the moved occurrences.
        advanceRepeatingEvents(now);
        scheduleNextAlarm(now);
    }

    /** Posts the reminders whose time lies between the alarm's time and now and were not yet given. */
    private void postDueAlerts(long from, long now) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(this);
        if (db == null) return;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(DUE_SQL, null);
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                long begin = cursor.getLong(1);
                // For example, begin 10:00 with 15 minutes gives an alert time of 9:45.
                long alertTime = begin - cursor.getInt(2) * DateUtils.MINUTE_IN_MILLIS;
                // The record in "alarmed" is keyed by event and alert time, so a second pass over
                // the same window posts nothing again.
                if (alertTime < from || alertTime > now || isAlarmed(db, eventId, alertTime)) continue;
                EventEntry event = EventRepository.getEvent(this, eventId);
                if (event == null) continue;
                ContentValues values = new ContentValues();
                values.put("eventId", eventId);
                values.put("time", alertTime);
                // The record is written before the notification is posted.
                values.put("expiry", begin);
                db.insert("alarmed", null, values);
                postNotification(event, begin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
    }

    /** Moves each repeating event whose last reminder time for its occurrence has come to the next occurrence. */
    private void advanceRepeatingEvents(long now) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(this);
        if (db == null) return;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT i.eventId, i.begin, MIN(r.minutes) FROM instances i"
                    + " JOIN reminder r ON r.eventId = i.eventId GROUP BY i.eventId", null);
            while (cursor.moveToNext()) {
                long begin = cursor.getLong(1);
                // The smallest offset gives the latest reminder. With offsets of 15 and 60 before
                // 10:00, the last reminder is at 9:45.
                long lastAlert = cursor.getInt(2) * DateUtils.MINUTE_IN_MILLIS;
                if (begin - lastAlert > now) continue;
                EventEntry event = EventRepository.getEvent(this, cursor.getLong(0));
                if (event == null) continue;
                long next = begin;
                // Occurrences are stepped until the latest reminder lies ahead. The loop stops if
                // nextBegin does not move forward, which keeps a non-repeating or ended event from
                // looping forever.
                while (next - lastAlert <= now) {
                    long later = EventInstanceHelper.nextBegin(event, next);
                    if (later <= next) break;
                    next = later;
                }
                // If begin is unchanged there is no later occurrence, and the row is left as it
                // is.
                if (next == begin) continue;
                ContentValues values = new ContentValues();
                values.put("begin", next);
                // The new end keeps the event's duration; a negative duration counts as zero.
                values.put("end", next + Math.max(0, event.getDtend() - event.getDtstart()));
                db.update("instances", values, "eventId=?", new String[]{String.valueOf(event.getId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
    }

    private static boolean isAlarmed(SQLiteDatabase db, long eventId, long alertTime) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT id FROM alarmed WHERE eventId=? AND time=?",
                    new String[]{String.valueOf(eventId), String.valueOf(alertTime)});
            return cursor.moveToNext();
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
    }

    /** Sets the alarm for the earliest reminder time after now that was not yet given. */
    private void scheduleNextAlarm(long now) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(this);
        if (db == null) return;
        // Long.MAX_VALUE marks that no reminder is ahead.
        long next = Long.MAX_VALUE;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(DUE_SQL, null);
            while (cursor.moveToNext()) {
                long alertTime = cursor.getLong(1) - cursor.getInt(2) * DateUtils.MINUTE_IN_MILLIS;
                // Only times strictly after now that have not yet been given count.
                if (alertTime > now && alertTime < next && !isAlarmed(db, cursor.getLong(0), alertTime)) {
                    next = alertTime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        Intent intent = new Intent(this, AlertService.class).setAction(ACTION_ALERT);
        if (next == Long.MAX_VALUE) {
            // FLAG_NO_CREATE returns the pending alarm's PendingIntent, or null if there is none.
            // Extras do not count when intents are matched, so this finds the alarm set with
            // EXTRA_ALERT_TIME.
            PendingIntent old = PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (old != null) alarmManager.cancel(old);
            return;
        }
        intent.putExtra(EXTRA_ALERT_TIME, next);
        // The same request code and intent mean FLAG_UPDATE_CURRENT replaces the extra. Setting
        // the alarm replaces any earlier one, so at most one alarm is pending.
        PendingIntent operation = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // This fires in Doze but may be deferred. The window start in the extra lets a late firing
        // catch up.
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, operation);
    }

    private void postNotification(EventEntry event, long begin) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id keeps that channel's user settings.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.event_alert_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent open = new Intent(this, EditEventInfoActivity.class)
                .putExtra("event_id", event.getId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the event id, so each event has its own open intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) event.getId(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.event_alert_small_icon)
                .setContentTitle(event.getNotificationTitle(begin))
                .setContentText(event.getNotificationContent())
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        // The notification id is the event id, so a later reminder for the same event replaces the
        // earlier notification.
        manager.notify((int) event.getId(), builder.build());
    }
}
