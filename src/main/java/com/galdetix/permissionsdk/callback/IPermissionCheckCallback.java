package com.galdetix.permissionsdk.callback;

/**
 * Result of a check: the permissions held and those not held (either may be null).
 */
public interface IPermissionCheckCallback {
    /**
     * Treat a null array as no permissions in that group.
     */
    void onCheckResult(String[] grantedPermissions, String[] deniedPermissions);
}
