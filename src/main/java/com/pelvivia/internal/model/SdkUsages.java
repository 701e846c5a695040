package com.pelvivia.internal.model;

import android.content.Context;

import com.pelvivia.util.sp.IPrefAccessor;
import com.pelvivia.util.sp.WlbSpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's global preferences ("wlb_global_usages") and the count of days the app was used.
 */
public class SdkUsages {
    public static final String GLOBAL_PREF_NAME = "wlb_global_usages";
    private static final String KEY_USED_DAYS = "used_days";
    private static final String KEY_LAST_USED_DAY = "last_used_day";

    public static IPrefAccessor getGlobalPref(Context context) {
        return WlbSpUtils.getPrefAccessor(context, GLOBAL_PREF_NAME);
    }

    /**
     * Counts today once among the days of use.
     */
    public static void recordUsage(Context context) {
        IPrefAccessor pref = getGlobalPref(context);
        // The date uses the default time zone. It is compared only with the last recorded day, so
        // any change of date counts, even a clock moved back.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // The "" default makes the very first call count as day 1.
        if (!today.equals(pref.getString(KEY_LAST_USED_DAY, ""))) {
            pref.putString(KEY_LAST_USED_DAY, today);
            pref.putInt(KEY_USED_DAYS, pref.getInt(KEY_USED_DAYS, 0) + 1);
        }
    }
}
