/*
 * Forwards application errors to the main client. ANR dumps are reported under "app_anr" and also
 * counted through SelfReporter. Crashes are throttled to one per minute using a timestamp kept in
 * SdkUsages' global preferences, then reported under "app" and sent right away.
 */
package com.pelvivia.internal.reporter;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.IWlbClient;
import com.pelvivia.internal.client.WlbClientManager;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.model.SdkUsages;
import com.pelvivia.util.WlbLogger;

import java.util.concurrent.TimeUnit;

/**
 * 异常上报
 */
public class AppReporter
{
	private static final String TAG = "AppReporter";
	private static final String TAG_ERROR_OF_APP = "app";
	private static final String TAG_ERROR_OF_ANR = "app_anr";

	private static final String KEY_LAST_CRASH_REPORT_TIME = "crash_report_time";

	private static long getLastCrashTimeMillis(Context context)
	{
		// Returns 0 when no crash has been recorded, so the first crash falls outside the
		// one-minute window.
		return SdkUsages.getGlobalPref(context).getLong(KEY_LAST_CRASH_REPORT_TIME, 0);
	}

	private static void setLastCrashTimeMillis(Context context, long lastReportTime)
	{
		SdkUsages.getGlobalPref(context).putLong(KEY_LAST_CRASH_REPORT_TIME, lastReportTime);
	}

	/**
	 * 上报ANR
	 *
	 * @param context 上下文
	 * @param dumpInfo dump信息
	 */
	public static void reportANR(Context context, String dumpInfo)
	{
		if (context == null || TextUtils.isEmpty(dumpInfo)) {
			return;
		}
		WlbLogger.t(TAG).w("reportANR: %s", dumpInfo);

		IWlbClient client = WlbClientManager.getMainClient(context);
		if (client != null) {
			client.reportError(TAG_ERROR_OF_ANR, dumpInfo);
		}

		// The ANR is counted here even when there is no main client.
		SelfReporter.reportEvent(context, TAG_ERROR_OF_ANR);
	}

	/**
	 * 上报未捕获异常
	 *
	 * @param context 上下文
	 * @param e 异常
	 */
	public static void reportCrash(Context context, Throwable e)
	{
		if (context == null || e == null) {
			return;
		}

		IClientImpl mainClient = WlbClientManager.getMainClient(context);
		if (mainClient == null) {
			// Returning before the timestamp is read means a crash with no client does not start
			// the one-minute window.
			return;
		}

		// 一分钟内重复异常上报间隔
		long lastCrashReportTime = getLastCrashTimeMillis(context);
		long now = System.currentTimeMillis();
		// Example: last report at 1000000 ms and a crash at 1045000 gives 45000 < 60000, so it is
		// dropped; a stored time up to a minute in the future also suppresses reports.
		if (Math.abs(now - lastCrashReportTime) < TimeUnit.MINUTES.toMillis(1)) {
			WlbLogger.t(TAG).w("距离上次异常未超过一分钟，不上报");
			return;
		}
		// The timestamp is saved before reporting, so the window starts even if the report itself
		// fails.
		setLastCrashTimeMillis(context, now);

		SelfReporter.statisticCrash(context, e);

		mainClient.reportError(TAG_ERROR_OF_APP, e);
		mainClient.flushAndSendNow();
	}
}
