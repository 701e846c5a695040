/*
 * Request base for runtime permission lists. It holds the requester, the permission names and a
 * RequestCallback, which are set through chaining setters before start is called.
 */
package com.galdetix.epermission.base;

import com.galdetix.epermission.callback.RequestCallback;

public abstract class PermissionTask<T extends PermissionBase> extends PermissionRequest {

    protected String[] permissions;
    protected RequestCallback callback;
    protected T requester;

    public PermissionTask(T handler) {
        super(handler.getContext());
        this.requester = handler;
    }

    public PermissionTask setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionTask setCallback(RequestCallback callback) {
        this.callback = callback;
        return this;
    }
}
