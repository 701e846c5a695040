package com.rj.huangli.event;

import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rj.huangli.database.DatabaseManager;

import java.util.Set;

/**
 * Forgets the reminders already given for an event (its rows in "alarmed") and takes its shown
 * notification away, so an edited or deleted event is alerted afresh or not at all.
 */
public class AlarmCleaner {

    public static void cancelAlarm(Context context, long eventId) {
        if (context == null) return;
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(context);
        if (db != null) {
            try {
                // A database failure is only printed, so the notification below is still
                // cancelled.
                db.delete("alarmed", "eventId=?", new String[]{String.valueOf(eventId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The cast keeps only the low 32 bits of the event id.
        if (manager != null) manager.cancel((int) eventId);
    }

    public static void cancelAlarms(Context context, Set<Long> eventIds) {
        // A null set does nothing. Each id gets its own database lookup and notification cancel.
        if (eventIds == null) return;
        for (Long eventId : eventIds) cancelAlarm(context, eventId);
    }
}
