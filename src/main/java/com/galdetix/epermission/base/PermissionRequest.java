/*
 * Base for requests that run through PermissionActivity. execute hands this object to
 * PermissionActivity.launch. cancel is routed to onDenied, so a cancelled flow ends the same way
 * as a denial.
 */
package com.galdetix.epermission.base;

import android.content.Context;

import com.galdetix.epermission.PermissionActivity;
import com.galdetix.epermission.callback.PermissionExecutor;
import com.galdetix.epermission.callback.RequestListener;

/**
 * Title: 权限申请
 */
public abstract class PermissionRequest implements PermissionExecutor, RequestListener {

    /**
     * Fixed request code that every subclass shown passes when it starts a system dialog or a
     * settings screen.
     */
    public static final int REQUEST_CODE = 1;

    protected Context context;

    public PermissionRequest(Context context) {
        this.context = context;
    }

    @Override
    public void execute() {
        PermissionActivity.launch(context, this);
    }

    @Override
    public void cancel() {
        onDenied();
    }

    public abstract void start();

    public abstract void onDenied();
}
