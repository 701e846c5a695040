package com.galdetix.permissionsdk.callback;

/**
 * Result of checking one permission: how many checks it has been denied in a row, and whether it
 * is held now.
 */
public interface IPermissionSingleCheckCallback {
    void onCheckResult(String permission, int deniedCount, boolean granted);
}
