/*
 * Request for app notification access. When launched from the host activity, it logs the start and
 * has the PermissionRequestBuilder checker open the app's notification settings with REQUEST_CODE.
 */
package com.galdetix.epermission.notification;

import android.app.Activity;

import com.galdetix.epermission.base.BasePermissionRequester;
import com.galdetix.epermission.util.LogHelper;

public class NotificationSettingRequest extends BasePermissionRequester<PermissionRequestBuilder> {

    public NotificationSettingRequest(PermissionRequestBuilder handler) {
        super(handler);
    }

    @Override
    public void requestPermission(Activity activity) {
        LogHelper.requestNotificationStart(context);
        handler.openSettings(activity, REQUEST_CODE);
    }
}
