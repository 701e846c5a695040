/*
 * Runs a permission request through the requester's own request page rather than a direct platform
 * dialog, logging each stage. start passes control to the rationale hook or to execute.
 * requestPermission logs the start and opens the page with request code 1. dispatchResult ignores
 * the arrays it receives and asks the requester to re-evaluate the whole set, logging the granted
 * and denied lists before forwarding them.
 */
package com.galdetix.epermission.request;

import android.app.Activity;

import com.galdetix.epermission.base.PermissionTask;
import com.galdetix.epermission.callback.RequestCallback;
import com.galdetix.epermission.util.LogHelper;
import com.galdetix.epermission.util.Scheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表请求类
 */
public class ListRequest extends PermissionTask<PermissionRequester> {

    public ListRequest(PermissionRequester requester) {
        super(requester);
    }

    @Override
    public void start() {
        // Unlike DirectRequest, missing context or permissions ends silently and the callback is
        // never called.
        if (context == null || permissions == null) {
            return;
        }

        if (callback == null || !callback.onRationale(context, Arrays.asList(permissions), this)) {
            execute();
        }
    }

    @Override
    public void onDenied() {
        Scheduler.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // Every requested permission is reported as denied with an empty granted list.
                    callback.onSomeDenied(Arrays.asList(permissions), new ArrayList<String>());
                }
            }
        });
    }

    @Override
    public void requestPermission(Activity activity) {
        LogHelper.requestRuntimeStart(context, Arrays.asList(permissions));
        requester.startPermissionRequest(activity, 1);
    }

    @Override
    public void dispatchResult(String[] permissions, int[] grantResults) {
        // The platform arrays are ignored. requester.requestPermissions re-checks each permission,
        // so the outcome reflects what is held now.
        requester.requestPermissions(new RequestCallback() {
            @Override
            public void onAllGranted(List<String> grantedPermissions) {
                LogHelper.requestRuntimeSuccess(context, grantedPermissions);

                if (callback != null) {
                    callback.onAllGranted(grantedPermissions);
                }
            }

            @Override
            public void onSomeDenied(List<String> denied, List<String> granted) {
                // On a partial denial both lists are logged: granted as success and denied as
                // failure.
                LogHelper.requestRuntimeSuccess(context, granted);
                LogHelper.requestRuntimeFailed(context, denied);

                if (callback != null) {
                    callback.onSomeDenied(denied, granted);
                }
            }
        });
    }
}
