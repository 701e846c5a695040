/*
 * Decides whether the app may draw overlay windows and starts a request when it may not. isEnabled
 * joins a platform permission check with a live probe that briefly shows a dialog of overlay
 * window type, and logs the start and the outcome. verify turns that result into onGranted or
 * onDenied. request and openSettings hand the work to OverlayRequester and
 * OverlaySettingsLauncher.
 */
package com.galdetix.epermission.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.galdetix.epermission.base.BasePermissionChecker;
import com.galdetix.epermission.callback.CheckCallback;
import com.galdetix.epermission.util.LogHelper;
import com.galdetix.epermission.util.PermissionReporter;

import java.lang.reflect.Method;

public class OverlayPermission extends BasePermissionChecker {
    public OverlayPermission(Context context) {
        super(context);
    }

    @Override
    public Object request(CheckCallback callback) {
        // The requester is built, given the callback and started before it is returned.
        return createRequester(callback);
    }

    @Override
    public boolean isEnabled() {
        LogHelper.checkWindowStart(context);
        // Because && short-circuits, the dialog probe runs only when the permission check has
        // already passed.
        boolean hasOverlayPermission = checkOverlayPermission(context) && canShowWindow(context);
        if (hasOverlayPermission) {
            LogHelper.checkWindowSuccess(context);
        } else {
            LogHelper.checkWindowFailed(context);
        }
        return hasOverlayPermission;
    }

    public OverlayRequester createRequester(CheckCallback callback) {
        OverlayRequester requester = new OverlayRequester(this);
        requester.setCallback(callback);
        requester.start();
        return requester;
    }

    @Override
    public void verify(CheckCallback callback) {
        if (callback == null) {
            return;
        }
        if (isEnabled()) {
            // If onGranted throws, the exception is caught and onDenied is called, so one callback
            // can receive both calls.
            try {
                LogHelper.requestWindowSuccess(context);
                callback.onGranted();
            } catch (Exception e) {
                callback.onDenied();
            }
        } else {
            LogHelper.requestWindowFailed(context);
            callback.onDenied();
        }
    }

    @Override
    public void openSettings(Activity from, int requestCode) {
        OverlaySettingsLauncher.launch(from, requestCode);
    }

    @SuppressLint("NewApi")
    private boolean checkOverlayPermission(Context context) {
        // API 23 and later ask Settings.canDrawOverlays. API 18 to 22 query AppOps through
        // reflection. Anything older has no such check and counts as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method opMethod = AppOpsManager.class.getDeclaredMethod(
                        "checkOpNoThrow", int.class, int.class, String.class);
                // 24: 悬浮窗权限对应的 op
                Integer result = (Integer) opMethod.invoke(manager, 24, Binder.getCallingUid(), context.getPackageName());
                // A null result would throw while unboxing; the catch below then returns true.
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
                // Any reflection or AppOps failure is reported as allowed.
                return true;
            }
        } else {
            return true;
        }
    }

    private boolean canShowWindow(Context context) {
        if (context == null) {
            return false;
        }
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        int windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // On Android O and later, app overlay windows must use TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        dialog.getWindow().setType(windowType);
        try {
            // The window manager rejects the window with an exception when overlays are not
            // permitted, and that exception is what marks the failure here.
            dialog.show();
            return true;
        } catch (Exception e) {
            PermissionReporter.reportCanDrawOverlaysFailed(context);
        } finally {
            // The finally block runs even before return true, so the probe dialog is always closed
            // again.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        return false;
    }
}
