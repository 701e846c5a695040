package com.rj.huangli.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.rj.huangli.bean.EventEntry;
import com.rj.huangli.database.HuangliDatabaseHelper;
import com.rj.huangli.event.EventRepository;
import com.rj.huangli.event.ReminderHelper;
import com.rj.huangli.event.RepeatHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** When a reminder's time comes its notification is posted, and a repeating one is set again. */
@RunWith(RobolectricTestRunner.class)
public class AlertServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test starts on its own empty events table. */
    @Before
    @After
    public void closeDatabase() {
        // Runs both before and after, so no test sees a database left open by another.
        HuangliDatabaseHelper.closeInstance();
    }

    @Test
    public void theAlarmPostsTheReminderAndSetsTheNextDaysAlarm() {
        Calendar start = Calendar.getInstance();
        // Zeroing seconds and millis makes the event fall on a whole minute, so the expected times
        // compare exactly.
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The event is three minutes ahead with a five-minute reminder, so the alert time is
        // already past. For example, 10:00:30 gives an event at 10:03:00 and an alert at 09:58:00.
        start.add(Calendar.MINUTE, 3);
        EventEntry event = new EventEntry();
        event.setTitle("吃药");
        event.setDtstart(start.getTimeInMillis());
        event.setRepeatType(RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_DAY);
        assertTrue(EventRepository.saveEvent(app, event, ReminderHelper.ReminderType.RT_BEFORE_5_MINUTES.getMask()));
        long alertTime = start.getTimeInMillis() - 5 * DateUtils.MINUTE_IN_MILLIS;

        // the alarm set for five minutes before the event comes
        Intent alarm = new Intent(app, AlertService.class).setAction(AlertService.ACTION_ALERT)
                .putExtra(AlertService.EXTRA_ALERT_TIME, alertTime);
        // The intent is handled directly on this thread, so its effects can be checked right
        // after.
        AlertService service = Robolectric.buildIntentService(AlertService.class, alarm).create().get();
        service.onHandleIntent(alarm);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // The notification id is the event id cast to int.
        Notification notification = shadowOf(manager).getNotification((int) event.getId());
        assertNotNull(notification);
        assertEquals("吃药", shadowOf(notification).getContentText().toString());
        assertEquals(event.getNotificationTitle(start.getTimeInMillis()), shadowOf(notification).getContentTitle().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = null;
        // Keeps the last alarm that carries ACTION_ALERT; other scheduled alarms are ignored.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            Intent operation = scheduled.operation == null ? null : shadowOf(scheduled.operation).getSavedIntent();
            if (operation != null && AlertService.ACTION_ALERT.equals(operation.getAction())) next = scheduled;
        }
        assertNotNull(next);
        // A daily repeat sets the next alert exactly one day of millis later, e.g. 09:58:00 the
        // next day.
        assertEquals(alertTime + DateUtils.DAY_IN_MILLIS, next.getTriggerAtMs());

        // the same alarm delivered again gives no second notification
        manager.cancelAll();
        service.onHandleIntent(alarm);
        // The same alert time handled twice must post nothing.
        assertEquals(0, shadowOf(manager).size());
    }
}
