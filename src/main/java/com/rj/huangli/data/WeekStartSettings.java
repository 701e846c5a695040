/*
 * Stores the first day of the week as an integer from 1 to 7 in preferences; values out of that
 * range are ignored, and 1 is returned until a value is saved.
 */
package com.rj.huangli.data;

import android.content.Context;

import com.rj.huangli.utils.PrefsHelper;

public class WeekStartSettings {

    private static final String WEEK_START_KEY = "sp_week_start_setting_key" ;

    /**
     * 取值 1 - 7，默认为 1
     */
    public static int getWeekStart(Context context) {
        return PrefsHelper.getInt(context, WEEK_START_KEY, 1);
    }

    public static void setWeekStart(Context context, int start) {
        if (start < 1 || start > 7) {
            return;
        }

        PrefsHelper.putInt(context, WEEK_START_KEY, start);
    }
}
