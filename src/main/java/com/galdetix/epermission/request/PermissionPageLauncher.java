package com.galdetix.epermission.request;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.galdetix.epermission.util.PermissionReporter;

/**
 * Opens this app's details screen in the system settings, where its permissions are switched on.
 */
public class PermissionPageLauncher {

    public static void start(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            // Started for result, so the host activity's onActivityResult runs when the user
            // returns from settings.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            PermissionReporter.reportStartPermissionSettingFailed(activity);
        }
    }
}
