package com.rj.huangli.utils;

import android.os.Build;

/** Device makers whose notification shade needs a transparent background. */
public class DeviceUtils {

    /**
     * Any letter case matches, e.g. "Konka" or "KONKA".
     */
    public static boolean isKonka() {
        return "konka".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isKoobee() {
        return "koobee".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
