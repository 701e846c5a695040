/*
 * Tracks app launch sessions from activity lifecycle callbacks: onResume either starts a new
 * session or extends the current one, and onPause extends it. The current session is cached in a
 * static field and stored as JSON in a shared preference, so it outlives the process and is
 * reloaded lazily. A new session starts on the first resume in a process, when none is stored, or
 * when more than 30 seconds have passed since its last update. At that point the previous
 * session's end event and the new session's start event are queued on the main client and sent.
 */
package com.pelvivia.internal.model;

import android.app.Activity;
import android.content.Context;

import com.pelvivia.IWlbClient;
import com.pelvivia.internal.client.WlbClientManager;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.event.EventFactory;
import com.pelvivia.internal.event.EventJsonData;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.json.IJsonAble;
import com.pelvivia.util.json.WlbJsonUtils;
import com.pelvivia.util.sp.IPrefAccessor;
import com.pelvivia.util.sp.WlbSpUtils;

import java.util.concurrent.TimeUnit;

public class LaunchData
{
	public static class LaunchSession implements IJsonAble
	{
		public static LaunchSession createNewSession(Context context, IClientImpl mainClient)
		{
			LaunchSession data = new LaunchSession();
			long now = System.currentTimeMillis();
			// The id is the creation time in milliseconds as a decimal string, so two sessions
			// created in the same millisecond get the same id.
			data.sessionId = String.valueOf(now);
			data.createTimeMillis = now;
			data.endTimeMillis = now;

			data.createForeTimeMills = ForegroundRecorder.getTotalStayMillis(context);
			// Both foreground snapshots read the same cumulative counter, so a fresh session's
			// foreground duration starts at about zero.
			data.endForeTimeMillis = ForegroundRecorder.getTotalStayMillis(context);

			data.mChannel = mainClient.getChannel("");
			data.mVersion = mainClient.getVersionName("unknown");
			return data;
		}

		private String sessionId;
		private long createTimeMillis;
		/**
		 * Snapshot of ForegroundRecorder's cumulative stay at creation; subtracting it from
		 * endForeTimeMillis gives this session's foreground time.
		 */
		private long createForeTimeMills;
		private long endTimeMillis;
		private long endForeTimeMillis;
		private String mChannel;
		private String mVersion;

		private long getEndTimeMillis()
		{
			return endTimeMillis;
		}

		private EventJsonData getLaunchEndEvent()
		{
			// Clamped at zero in case the cumulative total is lower than at creation, e.g. 5000 -
			// 8000 yields 0, while 42000 - 12000 yields 30000 ms.
			long endForeTime = Math.max(0, endForeTimeMillis - createForeTimeMills);
			return EventFactory.createEventLaunchEnd(sessionId, endTimeMillis, endForeTime, mChannel, mVersion);
		}

		private EventJsonData getLaunchStartEvent()
		{
			return EventFactory.createEventLaunchStart(sessionId, createTimeMillis, mChannel, mVersion);
		}

		/**
		 * Called on every pause and on resumes within the interval, so endTimeMillis marks the
		 * last moment the app was seen active.
		 */
		private void update(Context context)
		{
			endTimeMillis = System.currentTimeMillis();
			endForeTimeMillis = ForegroundRecorder.getTotalStayMillis(context);

			if (WlbLogger.isDebugEnable()) {
				long stayMills = endForeTimeMillis - createForeTimeMills;
				long stayTime = TimeUnit.MILLISECONDS.toSeconds(stayMills);
				WlbLogger.t(TAG).d("前台使用时长： %d秒", stayTime);
			}
		}

		@Override
		public String toString()
		{
			return LaunchSession.class.getSimpleName() + WlbJsonUtils.packToJson(this);
		}
	}

	private static final String KEY_CURRENT_LAUNCH_SESSION = "launch_session_current";

	private static final String TAG = LaunchData.class.getSimpleName();
	private static LaunchSession sCurSession;
	/**
	 * True once per process, forcing the first resume to open a new session even when the stored
	 * one is recent.
	 */
	private static boolean sCoolLaunch = true;

	private static final Long LAUNCH_INTERVAL_MILLISECONDS = TimeUnit.SECONDS.toMillis(30);

	/**
	 * Preferences are read only while the cache is null; the result can still be null when nothing
	 * is stored, and callers check for that.
	 */
	private static LaunchSession getLaunchSession(Context context)
	{
		if (sCurSession == null) {
			sCurSession = getPrefAccessor(context).getJsonAbleObject(KEY_CURRENT_LAUNCH_SESSION,
					LaunchSession.class);
		}
		return sCurSession;
	}

	private static IPrefAccessor getPrefAccessor(Context context)
	{
		return WlbSpUtils.getPrefAccessor(context, "wlb_global_usages");
	}

	private static void onNewLaunchSession(Context context, LaunchSession lastSession)
	{
		WlbLogger.isDebugEnable();

		IClientImpl mainClient = WlbClientManager.getMainClient(context);
		// Without a main client nothing is saved and the previous end event is not sent, although
		// sCoolLaunch has already been cleared by the caller.
		if (mainClient == null) {
			WlbLogger.t(TAG).w("not find main project client");
			return;
		}

		// The end event is built before the new session is saved, because saving overwrites the
		// only stored copy of the last session.
		if (lastSession != null) {
			// 发送上一次启动的结束事件
			EventJsonData lastLaunchEventJson = lastSession.getLaunchEndEvent();
			if (lastLaunchEventJson != null) {
				mainClient.addEvent(lastLaunchEventJson);
			}
		}

		LaunchSession currentSession = LaunchSession.createNewSession(context, mainClient);
		saveLaunchSession(context, currentSession);

		EventJsonData currentEventJson = currentSession.getLaunchStartEvent();
		if (currentEventJson != null) {
			WlbLogger.t(TAG).i("新增启动事件");
			mainClient.addEvent(currentEventJson);
			// Only the start path sends at once; the queued end event goes out with it.
			mainClient.sendNow();
		}
	}

	public static void onPause(Activity activity)
	{
		if (activity == null) {
			return;
		}
		Context context = activity.getApplicationContext();
		IWlbClient client = WlbClientManager.getMainClient(context);
		if (client != null) {
			client.onPageEnd(activity.getLocalClassName());
		}

		// 更新前台停留时间
		LaunchSession currentSession = getLaunchSession(context);
		if (currentSession != null) {
			updateLaunchSession(context, currentSession);
		}
	}

	public static void onResume(Activity activity)
	{
		if (activity == null) {
			return;
		}
		Context context = activity.getApplicationContext();
		IWlbClient client = WlbClientManager.getMainClient(context);
		if (client != null) {
			client.onPageStart(activity.getLocalClassName());
		}

		LaunchSession currentSession = getLaunchSession(context);

		// Example: last update at 100000 ms, resume at 125000 gives a gap of 25000, so the session
		// is extended; resume at 140000 gives 40000 > 30000, so a new one starts. Math.abs also
		// treats a clock moved back by over 30 s as a gap.
		if (sCoolLaunch || currentSession == null ||
				Math.abs(System.currentTimeMillis() - currentSession.getEndTimeMillis()) > LAUNCH_INTERVAL_MILLISECONDS) {
			// 开始新的启动会话
			if (WlbLogger.isDebugEnable()) {
				if (sCoolLaunch) {
					WlbLogger.t(TAG).d("冷启动");
				} else {
					if (currentSession == null) {
						WlbLogger.t(TAG).d("首次启动");
					} else {
						WlbLogger.t(TAG).d("后台使用间隔超过30s");
					}
				}
			}

			// Cleared before the new session is created so later resumes in this process use only
			// the interval test.
			sCoolLaunch = false;

			// Usage is recorded once per new session, not on every resume.
			SdkUsages.recordUsage(context);

			onNewLaunchSession(context, currentSession);
		} else {
			updateLaunchSession(context, currentSession);
		}
	}

	/**
	 * Null sessions are ignored; otherwise the cache and the stored JSON are updated together.
	 */
	private static void saveLaunchSession(Context context, LaunchSession currentSession)
	{
		if (currentSession != null) {
			sCurSession = currentSession;
			getPrefAccessor(context).putJsonAbleObject(KEY_CURRENT_LAUNCH_SESSION, currentSession);
		}
	}

	private static void updateLaunchSession(Context context, LaunchSession currentSession)
	{
		if (currentSession != null) {
			sCurSession = currentSession;
			currentSession.update(context);
			saveLaunchSession(context, currentSession);
		}
	}
}
