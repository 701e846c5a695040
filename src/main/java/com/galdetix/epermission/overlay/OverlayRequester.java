/*
 * Asks for the overlay permission: it logs the start of a window request, then opens the overlay
 * settings page from the given activity with request code 1.
 */
package com.galdetix.epermission.overlay;

import android.app.Activity;

import com.galdetix.epermission.base.BasePermissionRequester;
import com.galdetix.epermission.util.LogHelper;

public class OverlayRequester extends BasePermissionRequester<OverlayPermission> {
    public OverlayRequester(OverlayPermission checker) {
        super(checker);
    }

    @Override
    public void requestPermission(Activity activity) {
        LogHelper.requestWindowStart(context);
        OverlaySettingsLauncher.launch(activity, 1);
    }
}
