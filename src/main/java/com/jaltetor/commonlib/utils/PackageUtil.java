package com.jaltetor.commonlib.utils;

import android.content.Context;

/**
 * The installed app's version code.
 */
public final class PackageUtil {

    /**
     * 0 when the lookup throws, including when the context is null.
     */
    public static int getVersionCode() {
        try {
            Context context = CommonUtil.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
