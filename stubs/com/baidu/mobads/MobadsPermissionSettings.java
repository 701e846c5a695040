// Stand-in for the Baidu Mobads SDK com.baidu.mobads.MobadsPermissionSettings: keeps the switches
// the app hands over.
package com.baidu.mobads;

public class MobadsPermissionSettings {

    private static boolean storage;
    private static boolean location;
    private static boolean readDeviceId;
    private static boolean appList;

    public static void setPermissionStorage(boolean has) {
        storage = has;
    }

    public static void setPermissionLocation(boolean has) {
        location = has;
    }

    public static void setPermissionReadDeviceID(boolean has) {
        readDeviceId = has;
    }

    public static void setPermissionAppList(boolean has) {
        appList = has;
    }
}
