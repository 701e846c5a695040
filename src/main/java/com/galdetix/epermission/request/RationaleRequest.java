/*
 * Requests only the permissions still missing, giving the callback a chance to show a rationale
 * first. start asks the requester to evaluate the whole set and forwards an all-granted answer at
 * once. A partial denial stores the pending and granted lists in fields and hands control to the
 * rationale hook or to execute. requestPermission then asks the platform only for the pending
 * ones. dispatchResult maps that answer onto the full permission order and lets the requester
 * judge the final state, logging results only for permissions that were actually asked for.
 */
package com.galdetix.epermission.request;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.galdetix.epermission.base.PermissionTask;
import com.galdetix.epermission.callback.RequestCallback;
import com.galdetix.epermission.util.LogHelper;
import com.galdetix.epermission.util.Scheduler;

import java.util.List;

/**
 * 带解释的请求类
 */
public class RationaleRequest extends PermissionTask<PermissionRequester> {

    /**
     * Set in start's onSomeDenied and null until then. Before a partial denial, requestPermission
     * does nothing and onDenied reports nulls.
     */
    protected List<String> pendingPermissions;
    protected List<String> grantedPermissions;

    public RationaleRequest(PermissionRequester requester) {
        super(requester);
    }

    @Override
    public void start() {
        // Empty input counts as all granted, with a null list.
        if (permissions == null || permissions.length == 0 || requester == null) {
            if (callback != null) {
                callback.onAllGranted(null);
            }
            return;
        }

        //申请权限
        requester.requestPermissions(new RequestCallback() {
            @Override
            public void onAllGranted(List<String> grantedPermissions) {
                if (callback != null) {
                    callback.onAllGranted(grantedPermissions);
                }
            }

            @Override
            public void onSomeDenied(List<String> pendingPermissions, List<String> grantedPermissions) {
                // Stored so that a later execute, onDenied or dispatchResult works on the same
                // lists; the callback receives this task and can continue it.
                RationaleRequest.this.pendingPermissions = pendingPermissions;
                RationaleRequest.this.grantedPermissions = grantedPermissions;
                if (callback == null || !callback.onRationale(context, pendingPermissions, RationaleRequest.this)) {
                    RationaleRequest.this.execute();
                }
            }
        });
    }

    @Override
    public void execute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.execute();
        } else {
            // Before API 23, null results are dispatched and the requester's own checks decide.
            dispatchResult(null, null);
        }
    }

    @Override
    public void onDenied() {
        Scheduler.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // Reports the lists captured in start, so permissions that were already held
                    // stay listed as granted.
                    callback.onSomeDenied(pendingPermissions, grantedPermissions);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void requestPermission(Activity activity) {
        try {
            if (activity != null && pendingPermissions != null) {
                LogHelper.requestRuntimeStart(context, pendingPermissions);
                // Only the pending permissions appear in the dialog, with request code 1.
                activity.requestPermissions(pendingPermissions.toArray(new String[0]), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispatchResult(final String[] permissions, final int[] grantResults) {
        Scheduler.runInBackground(new Runnable() {
            @Override
            public void run() {
                // results follows this task's full permission order, while the platform answered
                // only for the pending ones. Slots for permissions that weren't asked default to 0
                // (PERMISSION_GRANTED) and go through the requester's checks. Example: task [A, B,
                // C] with pending [B] and answer [-1] gives [0, -1, 0].
                int[] results = new int[RationaleRequest.this.permissions.length];
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < RationaleRequest.this.permissions.length; i++) {
                        String permission = RationaleRequest.this.permissions[i];
                        for (int j = 0; j < permissions.length; j++) {
                            if (!permission.equals(permissions[j])) continue;
                            results[i] = grantResults[j];
                            break;
                        }
                    }
                }
                requester.handleRequestResult(results, new RequestCallback() {
                    @Override
                    public void onAllGranted(List<String> grantedPermissions) {
                        // Success is logged only for the permissions that were in the dialog.
                        if (pendingPermissions != null) {
                            LogHelper.requestRuntimeSuccess(context, pendingPermissions);
                        }

                        if (callback != null) {
                            callback.onAllGranted(grantedPermissions);
                        }
                    }

                    @Override
                    public void onSomeDenied(List<String> denied, List<String> granted) {
                        if (pendingPermissions != null) {
                            // Logging is limited to pending permissions, but the forwarded lists
                            // still cover the whole set.
                            for (String permission : granted) {
                                if (pendingPermissions.contains(permission)) {
                                    LogHelper.requestRuntimeSuccess(context, permission);
                                }
                            }
                            for (String permission : denied) {
                                if (pendingPermissions.contains(permission)) {
                                    LogHelper.requestRuntimeFailed(context, permission);
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onSomeDenied(denied, granted);
                        }
                    }
                });
            }
        });
    }
}
