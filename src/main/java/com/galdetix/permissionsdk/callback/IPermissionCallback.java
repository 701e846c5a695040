/*
 * Callback receiving PermissionConfig arrays named success and failed, plus an isDoNotAskAgain
 * flag.
 */
package com.galdetix.permissionsdk.callback;

import com.galdetix.permissionsdk.model.PermissionConfig;

public interface IPermissionCallback {
    void onRequestPermissionResult(PermissionConfig[] success, PermissionConfig[] failed, boolean isDoNotAskAgain);
}
