package com.rj.huangli.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rj.huangli.localpush.BasePushHandler;
import com.rj.huangli.utils.LinkOpener;
import com.rj.util.analytics.EventTracker;

/**
 * Clicks on the app's notifications: a local push opens its link; the resident notification
 * opens the app on the tab its guide line points at (1 fortune, 2 today's events), or the city
 * list when no city is set.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BasePushHandler.ACTION_LOCAL_PUSH_CLICK.equals(action)) {
            // The event is logged before the link opens.
            EventTracker.onEvent(intent.getStringExtra(BasePushHandler.KEY_LOCAL_PUSH_EVENT));
            LinkOpener.openUri(context, intent.getStringExtra(BasePushHandler.KEY_LOCAL_PUSH_URL));
        } else if ("com.runji.calendar.action.open_app".equals(action)) {
            // Any showType other than 1 or 2 opens the app with no tab extra.
            int showType = intent.getIntExtra("showType", 0);
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (showType == 1) {
                // Only the fortune case records the click.
                ResidentNotificationBuilder.markFortuneClicked(context);
                open.putExtra("indicator", 3);
            } else if (showType == 2) {
                open.putExtra("indicator", 0);
            }
            // NEW_TASK is needed because a receiver's context is not an activity.
            context.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if ("com.runji.calendar.action.choose_city".equals(action)) {
            context.startActivity(new Intent().setClassName(context, "com.rj.huangli.activity.ChooseCityActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
