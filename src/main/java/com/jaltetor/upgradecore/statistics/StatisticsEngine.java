package com.jaltetor.upgradecore.statistics;

import android.content.Context;

import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.manager.UpgradeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Upgrade events: logged, and passed to UMeng's MobclickAgent (found by reflection) when
 * UpgradeManager found it at init. The test id of the last update answer goes with each event.
 */
public final class StatisticsEngine {
    /**
     * Static and not synchronized. It goes with every later event until it is replaced.
     */
    private static String testId;

    public static void setTestId(String id) {
        testId = id;
    }

    public static void onEvent(Context context, String eventId) {
        LogUtils.d("StatisticsEngine", eventId + (testId != null ? " test_id=" + testId : ""));
        if (UpgradeManager.isReportToUmeng()) {
            try {
                // There is no compile-time reference to UMeng; a missing class or method is only
                // logged.
                Class.forName("com.umeng.analytics.MobclickAgent")
                        .getMethod("onEvent", Context.class, String.class).invoke(null, context, eventId);
            } catch (Exception e) {
                LogUtils.e("StatisticsEngine", String.valueOf(e));
            }
        }
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, String> params) {
        // A copy, so adding test_id never changes the caller's map. Null params give a map that
        // holds only test_id, if one is set.
        Map<String, String> data = params != null ? new HashMap<>(params) : new HashMap<>();
        if (testId != null) {
            data.put("test_id", testId);
        }
        // The label appears only in this log line; UMeng gets eventId and data.
        LogUtils.d("StatisticsEngine", eventId + "_" + label + " " + data);
        if (UpgradeManager.isReportToUmeng()) {
            try {
                Class.forName("com.umeng.analytics.MobclickAgent")
                        .getMethod("onEvent", Context.class, String.class, Map.class).invoke(null, context, eventId, data);
            } catch (Exception e) {
                LogUtils.e("StatisticsEngine", String.valueOf(e));
            }
        }
    }
}
