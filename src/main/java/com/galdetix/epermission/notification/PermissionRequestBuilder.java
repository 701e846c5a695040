/*
 * Checks and requests the app's ability to post notifications. request builds a
 * NotificationSettingRequest and starts it at once. isEnabled picks a check by API level and logs
 * the outcome. verify runs the check again after the settings screen returns and reports to the
 * callback. openSettings opens the app's notification settings on API 26 and later, and the app
 * details page before that.
 */
package com.galdetix.epermission.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.galdetix.epermission.base.BasePermissionChecker;
import com.galdetix.epermission.callback.CheckCallback;
import com.galdetix.epermission.util.AppOpsChecker;
import com.galdetix.epermission.util.LogHelper;

/**
 * Title: 通知栏权限请求者
 */
public class PermissionRequestBuilder extends BasePermissionChecker<NotificationSettingRequest> {

    public PermissionRequestBuilder(Context context) {
        super(context);
    }

    @Override
    public NotificationSettingRequest request(CheckCallback callback) {
        NotificationSettingRequest requester = new NotificationSettingRequest(this);
        requester.setCallback(callback);
        requester.start();
        return requester;
    }

    @Override
    public boolean isEnabled() {
        LogHelper.checkNotificationStart(context);
        boolean bEnable = false;
        // API 24 and later ask NotificationManager directly. A null Context or a missing service
        // leaves the result false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = null;
            if (context != null) {
                notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (notificationManager != null) {
                bEnable = notificationManager.areNotificationsEnabled();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19 to 23 go through AppOpsChecker with the named op.
            bEnable = AppOpsChecker.isOpAllowed(context, "OP_POST_NOTIFICATION");
        } else {
            // Before API 19, notifications are taken as enabled.
            bEnable = true;
        }
        if (bEnable) {
            LogHelper.checkNotificationSuccess(context);
        } else {
            LogHelper.checkNotificationFailed(context);
        }
        return bEnable;
    }

    @Override
    public void verify(CheckCallback callback) {
        if (callback == null) {
            return;
        }
        if (isEnabled()) {
            // An exception from the callback's onGranted is caught and reported as onDenied.
            try {
                LogHelper.requestNotificationSuccess(context);
                callback.onGranted();
            } catch (Exception e) {
                callback.onDenied();
            }
        } else {
            LogHelper.requestNotificationFailed(context);
            callback.onDenied();
        }
    }

    @Override
    public void openSettings(Activity activity, int requestCode) {
        if (activity == null || requestCode < 0) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // The package name comes from the checker's Context here, while the older branch
                // below takes it from the activity.
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                activity.startActivityForResult(intent, requestCode);
            } else {
                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package-scheme URI, for example package:com.example.app, points the details
                // page at this app.
                localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(localIntent, requestCode);
            }
        } catch (Exception e) {
        }
    }
}
