/*
 * Each setter passes a permission flag to MobadsPermissionSettings. Three of them first store it
 * under their own key in the preferences_permission preferences. setPermissionAppList passes it on
 * without storing it.
 */
package com.rj.adsdk.open;

import app.util.AdUtils;

import androidx.annotation.Keep;

import com.baidu.mobads.MobadsPermissionSettings;

@Keep
public class RjAdPermission {
    /**
     是否有外部存储(记录)权限
     */
    public static void setPermissionExternalStorage(boolean has) {
        AdUtils.putPreference("preferences_permission", "key_has_external_storage_permission", has);
        MobadsPermissionSettings.setPermissionStorage(has);
    }

    /**
     是否有位置(记录)权限
     */
    public static void setPermissionLocation(boolean has) {
        AdUtils.putPreference("preferences_permission", "key_has_location_permission", has);
        MobadsPermissionSettings.setPermissionLocation(has);
    }

    /**
     是否有IMEI(记录)权限
     */
    public static void setPermissionReadPhoneState(boolean has) {
        AdUtils.putPreference("preferences_permission", "key_has_read_phone_state_permission", has);
        MobadsPermissionSettings.setPermissionReadDeviceID(has);
    }

    public static void setPermissionAppList(boolean has) {
        MobadsPermissionSettings.setPermissionAppList(has);
    }
}
