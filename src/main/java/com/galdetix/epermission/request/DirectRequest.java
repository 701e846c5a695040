/*
 * Requests the whole permission set in one system dialog, without first filtering out permissions
 * that are already held. start either hands control to the callback's rationale hook or calls
 * execute. On API 23 and above, execute delegates to the base task. The platform's answer comes
 * back through dispatchResult, which lines up the grants with this task's permission order on a
 * background thread and then lets the requester judge the final state. Below API 23,
 * dispatchResult is called directly with nulls.
 */
package com.galdetix.epermission.request;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.galdetix.epermission.base.PermissionTask;
import com.galdetix.epermission.callback.RequestCallback;
import com.galdetix.epermission.util.Scheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 直接的请求类
 */
public class DirectRequest extends PermissionTask<PermissionRequester> {

    public DirectRequest(PermissionRequester requester) {
        super(requester);
    }

    @Override
    public void start() {
        // With nothing to ask, success is reported with a null list rather than an empty one, so
        // onAllGranted handlers must accept null.
        if (permissions == null || permissions.length <= 0 || requester == null) {
            if (callback != null) {
                callback.onAllGranted(null);
            }
            return;
        }

        // If onRationale returns true, the callback takes over; it receives this task, so it can
        // continue the request later. Otherwise the request goes ahead at once.
        if (callback == null || !callback.onRationale(context, Arrays.asList(permissions), this)) {
            execute();
        }
    }

    @Override
    public void execute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.execute();
        } else {
            // Runtime grants don't exist before API 23, so null results are dispatched.
            // dispatchResult then leaves every slot at 0, which equals
            // PackageManager.PERMISSION_GRANTED, and the requester still re-checks each
            // permission.
            dispatchResult(null, null);
        }
    }

    @Override
    public void onDenied() {
        Scheduler.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // Every requested permission is reported as denied with an empty granted list,
                    // without checking what is actually held.
                    callback.onSomeDenied(Arrays.asList(permissions), new ArrayList<String>());
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void requestPermission(Activity activity) {
        try {
            if (activity != null) {
                activity.requestPermissions(permissions, 1);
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
                // Slots default to 0 (PERMISSION_GRANTED), so a permission missing from the
                // platform's answer is left for the requester's own checks. Example: task order
                // [A, B] with answer [B, A] and grants [-1, 0] gives results [0, -1].
                int[] results = new int[DirectRequest.this.permissions.length];
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < DirectRequest.this.permissions.length; i++) {
                        String permission = DirectRequest.this.permissions[i];
                        for (int j = 0; j < permissions.length; j++) {
                            if (!permission.equals(permissions[j])) continue;
                            results[i] = grantResults[j];
                            break;
                        }
                    }
                }
                // The requester re-checks every permission itself; the mapped results can only add
                // platform denials on top of those checks.
                requester.handleRequestResult(results, new RequestCallback() {
                    @Override
                    public void onAllGranted(List<String> grantedPermissions) {
                        if (callback != null) {
                            callback.onAllGranted(grantedPermissions);
                        }
                    }

                    @Override
                    public void onSomeDenied(List<String> denied, List<String> granted) {
                        if (callback != null) {
                            callback.onSomeDenied(denied, granted);
                        }
                    }
                });
            }
        });
    }
}
