/*
 * Describes one permission request: the permission names, flags for rationale, privacy, forced and
 * guide handling, the two warning dialog configs and a title.
 */
package com.galdetix.permissionsdk.model;

import android.text.TextUtils;

import com.galdetix.permissionsdk.ui.model.WarningConfig;

public class PermissionConfig {
    public String permission;
    public String[] permissions;               // 权限列表

    public boolean showRationale;
    public boolean showPrivacy;
    public boolean forceRequest;

    public boolean showGuide;
    public WarningConfig rationaleDialog;
    public WarningConfig settingDialog;
    public String permissionTitle;

    /**
     * Prefers a non-empty array and otherwise wraps the single permission, so permission a.B alone
     * gives {a.B}. Returns null when neither is set.
     */
    public String[] getPermissions() {
        if (permissions != null && permissions.length > 0) {
            return permissions;
        } else if (!TextUtils.isEmpty(permission)) {
            return new String[]{permission};
        }
        return null;
    }
}
