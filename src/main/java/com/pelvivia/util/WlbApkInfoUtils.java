package com.pelvivia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class WlbApkInfoUtils {

    /**
     * A meta-data value of the application's manifest entry, as text, or the default.
     */
    public static String getManifestMetaData(Context context, String key, String defValue) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data may be a number or a boolean, hence String.valueOf. A missing key, an
            // unknown package or a null context gives defValue.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            // no such entry
        }
        return defValue;
    }
}
