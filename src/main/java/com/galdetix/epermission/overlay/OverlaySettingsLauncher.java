package com.galdetix.epermission.overlay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.galdetix.epermission.util.PermissionReporter;

/**
 * Opens the "draw over other apps" screen for this app; below M, or when no such screen answers,
 * the app details screen.
 */
public class OverlaySettingsLauncher {

    public static void launch(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        // Both screens are opened for this app's own package.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        try {
            // Below M, or when the overlay screen fails to open, control falls through to the
            // details screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri), requestCode);
                return;
            }
        } catch (Exception e) {
            // Reported, then the details screen is still tried.
            PermissionReporter.reportStartFloatSettingFailed(activity);
        }
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri), requestCode);
        } catch (Exception e) {
            PermissionReporter.reportStartFloatSettingFailed(activity);
        }
    }
}
