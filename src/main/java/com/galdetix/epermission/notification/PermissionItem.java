/*
 * Checks and requests notification-listener access for this app. request builds a
 * NotificationListenerRequest and starts it immediately. isEnabled scans the secure setting that
 * lists enabled listeners, looking for a component in this app's package. verify runs that check
 * again after the settings screen returns and reports to the callback. openSettings opens the
 * listener settings screen for a result.
 */
package com.galdetix.epermission.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.galdetix.epermission.base.BasePermissionChecker;
import com.galdetix.epermission.callback.CheckCallback;
import com.galdetix.epermission.util.LogHelper;

public class PermissionItem extends BasePermissionChecker<NotificationListenerRequest> {

    public PermissionItem(Context context) {
        super(context);
    }

    @Override
    public NotificationListenerRequest request(CheckCallback callback) {
        NotificationListenerRequest requester = new NotificationListenerRequest(this);
        requester.setCallback(callback);
        requester.start();
        return requester;
    }

    @Override
    public boolean isEnabled() {
        // Below API 18, or with no Context, the scan is skipped and the method falls through to
        // return true, treating access as granted.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            boolean enable = false;
            LogHelper.checkNotificationListenerStart(context);
            String pkgName = this.context.getPackageName();
            // The setting holds flattened component names joined by ':'. For example,
            // "a.b/.Svc:c.d/.Other" splits into two entries. Only the package part is compared, so
            // any listener service of this app counts.
            final String flat = Settings.Secure.getString(this.context.getContentResolver(), "enabled_notification_listeners");
            if (!TextUtils.isEmpty(flat)) {
                final String[] names = flat.split(":");
                for (String name : names) {
                    // An entry that fails to parse yields null and is skipped; the scan continues
                    // with the next entry.
                    final ComponentName cn = ComponentName.unflattenFromString(name);
                    if (cn != null) {
                        if (TextUtils.equals(pkgName, cn.getPackageName())) {
                            enable = true;
                            break;
                        }
                    }
                }
            }
            if (enable) {
                LogHelper.checkNotificationListenerSuccess(context);
            } else {
                LogHelper.checkNotificationListenerFailed(context);
            }

            return enable;
        }

        return true;
    }

    @Override
    public void verify(CheckCallback callback) {
        if (callback == null) {
            return;
        }
        if (isEnabled()) {
            // An exception thrown by the callback's onGranted is caught and turned into onDenied
            // on the same callback.
            try {
                LogHelper.requestNotificationListenerSuccess(context);
                callback.onGranted();
            } catch (Exception e) {
                callback.onDenied();
            }
        } else {
            LogHelper.requestNotificationListenerFailed(context);
            callback.onDenied();
        }
    }

    @Override
    public void openSettings(Activity activity, int requestCode) {
        // A null activity or a negative request code makes this call a no-op.
        if (activity == null || requestCode < 0) {
            return;
        }

        try {
            // Below API 18 nothing is started. Any exception from startActivityForResult, such as
            // no activity handling the action, is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
        }
    }
}
