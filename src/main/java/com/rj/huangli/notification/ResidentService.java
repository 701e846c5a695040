package com.rj.huangli.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rj.huangli.notification.model.ResidentNotificationModel;

/**
 * Foreground service that holds the resident notification while the keep-alive daemon is on
 * (NotificationHelper.dispatchResidentNotification hands it the model).
 */
public class ResidentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts this sticky service. Then there is no model
        // and nothing is posted.
        Object model = intent == null ? null : intent.getSerializableExtra("key_resident_notification_model");
        if (model instanceof ResidentNotificationModel) {
            new ResidentNotificationBuilder((ResidentNotificationModel) model).postNotification(this, true);
        }
        // Asks the system to recreate the service after killing it, with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }
}
