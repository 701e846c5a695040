package com.rj.huangli.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.app.util.PreferenceUtils;
import com.rj.huangli.home.HomeActivity;

/**
 * The daily "open your fortune" notification of the home screen: when it was first recorded and
 * whether today's has been shown.
 */
public class NotificationUtils {

    /**
     * Renaming the file or the keys loses the stored times.
     */
    private static final String PREFS = "preferences_notification";
    private static final String KEY_FIRST_RECORD_TIME = "key_first_record_time";
    private static final String KEY_LAST_RECORD_TIME = "key_last_record_time";

    public static long getFirstRecordTime(Context context) {
        return PreferenceUtils.getValue(PREFS, KEY_FIRST_RECORD_TIME, 0L);
    }

    public static void setFirstRecordTime(Context context, long time) {
        PreferenceUtils.commitValue(PREFS, KEY_FIRST_RECORD_TIME, time);
    }

    /** Not on the day of the first record: the notification starts the day after. */
    public static boolean shouldRecord(Context context) {
        long first = getFirstRecordTime(context);
        // 0 means never recorded, so nothing is shown until a first time is set. A first time set
        // today gives false; from the next local day it gives true.
        return first > 0 && !DateUtils.isToday(first);
    }

    public static boolean isRecordedToday(Context context) {
        // The default 0 is not today, so this is false until a notification has been posted.
        return DateUtils.isToday(PreferenceUtils.getValue(PREFS, KEY_LAST_RECORD_TIME, 0L));
    }

    /** Shows the notification (a click opens the fortune tab) and records today. */
    public static void showNotification(Context context, String title, String detail) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(HomeActivity.EXTRA_INDICATOR, 3);
        // SINGLE_TOP delivers the click to an existing home screen on top, not a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification id doubles as the request code, and UPDATE_CURRENT replaces the extras
        // of an earlier pending intent. The mutability flag must be given when targeting Android
        // 12 and later.
        PendingIntent clickIntent = PendingIntent.getActivity(context, NotificationHelper.FORTUNE_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper.showNotification(NotificationHelper.FORTUNE_NOTIFICATION_ID, null, title, detail, clickIntent);
        PreferenceUtils.commitValue(PREFS, KEY_LAST_RECORD_TIME, System.currentTimeMillis());
    }
}
