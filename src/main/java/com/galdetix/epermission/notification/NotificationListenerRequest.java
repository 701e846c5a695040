/*
 * Request for notification-listener access. When launched from the host activity, it logs the
 * start and has the PermissionItem checker open the listener settings screen with REQUEST_CODE.
 */
package com.galdetix.epermission.notification;

import android.app.Activity;

import com.galdetix.epermission.base.BasePermissionRequester;
import com.galdetix.epermission.util.LogHelper;

public class NotificationListenerRequest extends BasePermissionRequester<PermissionItem> {

    public NotificationListenerRequest(PermissionItem handler) {
        super(handler);
    }

    @Override
    public void requestPermission(Activity activity) {
        LogHelper.requestNotificationListenerStart(context);
        handler.openSettings(activity, REQUEST_CODE);
    }
}
