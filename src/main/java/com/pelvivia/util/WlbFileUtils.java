package com.pelvivia.util;

import android.content.Context;
import android.os.Environment;

public class WlbFileUtils {

    /**
     * Shared storage is mounted and the app may write it (WRITE_EXTERNAL_STORAGE, which is only
     * granted below Android 10).
     */
    public static boolean isExternalStorageWritable(Context context) {
        // All three must hold. A null context gives false before the storage state is read.
        return context != null
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && WlbPermissionUtils.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
