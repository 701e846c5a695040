package com.rj.huangli.utils;

import java.util.Locale;

public final class LocaleUtils {

    /** Whether the device language is Chinese. */
    public static boolean isChineseLocale() {
        // Only the language is checked, so zh-CN, zh-TW and zh-HK all count.
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
