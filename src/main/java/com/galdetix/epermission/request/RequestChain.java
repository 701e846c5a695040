/*
 * Runtime permission request for a list of permissions. start launches PermissionActivity through
 * execute, and the activity calls requestPermission to show the system dialog. dispatchResult
 * sorts the returned grant codes into granted and denied lists and reports them to the
 * RequestCallback on the Scheduler.
 */
package com.galdetix.epermission.request;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galdetix.epermission.base.PermissionTask;
import com.galdetix.epermission.util.Scheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequestChain extends PermissionTask<PermissionRequester> {

    public RequestChain(PermissionRequester handler) {
        super(handler);
    }

    @Override
    public void start() {
        // Without permissions or a callback, nothing is launched.
        if (permissions == null || callback == null) {
            return;
        }
        // Runtime permission dialogs exist only from API 23. Earlier versions return here without
        // launching anything or calling back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        execute();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void requestPermission(Activity activity) {
        // A null activity skips the dialog.
        if (activity != null) {
            activity.requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void dispatchResult(final String[] permissions, final int[] grantResults) {
        Scheduler.post(new Runnable() {
            @Override
            public void run() {
                if (permissions == null || grantResults == null) {
                    // A null array reports every requested permission through onAllGranted.
                    callback.onAllGranted(Arrays.asList(RequestChain.this.permissions));
                    return;
                }
                final List<String> grantedList = new ArrayList<>();
                final List<String> deniedList = new ArrayList<>();
                // The two arrays are read by index in step. For example, [CAMERA, RECORD_AUDIO]
                // with [0, -1] gives granted [CAMERA] and denied [RECORD_AUDIO].
                for (int i = 0; i < permissions.length; i++) {
                    final String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        grantedList.add(permission);
                    } else {
                        deniedList.add(permission);
                    }
                }
                // An empty returned array gives two empty lists and ends in onAllGranted with no
                // names.
                if (deniedList.isEmpty()) {
                    callback.onAllGranted(grantedList);
                } else {
                    callback.onSomeDenied(deniedList, grantedList);
                }
            }
        });
    }

    /**
     * This method is left empty, so cancel, which routes here, sends nothing to the callback.
     */
    @Override
    public void onDenied() {
    }

}
