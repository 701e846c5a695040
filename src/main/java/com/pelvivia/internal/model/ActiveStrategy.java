/*
 * Tracks per-SIM activation bookkeeping and the timing thresholds the activation logic reads.
 * Three thresholds in seconds (newly throttle, active throttle, newly-active interval) come from
 * global preferences. Server values are written there by saveActiveConfigOfServer, and app-set
 * defaults apply to the two throttles when nothing is stored. An ActiveRecord is stored as JSON
 * under a key built from a prefix plus the SIM's IMSI and cached in one static field.
 * getOrCreateRecord and getLocalRecord read through that cache, and saveRecordLocal writes to
 * both.
 */
package com.pelvivia.internal.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.internal.response.SendDataResponse;
import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.json.IJsonAble;
import com.pelvivia.util.json.WlbJsonUtils;
import com.pelvivia.util.sp.IPrefAccessor;

import java.util.concurrent.TimeUnit;

/**
 * 激活策略
 * 
 * 
 */
public class ActiveStrategy
{
	/**
	 * 防抖时间(单位:秒) 离上次安装/升级时间, 如果在该时间段内,直接使用本次安装/升级为 上次安装/升级
	 */
	private static final int DEFAULT_NEWLY_THROTTLE_SECONDS = 10;
	/**
	 * 防抖时间(单位:秒) 离上次激活时间, 如果在该时间段内,就直接激活
	 */
	private static final int DEFAULT_ACTIVE_THROTTLE_SECONDS = 30;

	/**
	 * 2 days, which is 172800 seconds. This is the default for getActiveIntervalSeconds until a
	 * server value is stored.
	 */
	private static final int DEFAULT_NEWLY_ACTIVE_INTERVAL_SECONDS = (int) TimeUnit.DAYS.toSeconds(2);

	private static final String KEY_NEWLY_THROTTLE_SECONDS = "active_new_throttle_seconds";
	private static final String KEY_ACTIVE_THROTTLE_SECONDS = "active_act_throttle_seconds";
	private static final String KEY_NEWLY_ACTIVE_INTERVAL_SECONDS = "active_new_act_interval_seconds";
	/**
	 * The record key is this prefix plus the IMSI, so each SIM has its own stored record.
	 */
	private static final String KEY_SIM_RECORD_PREFIX = "active_sim_record_";
	/**
	 * 内存缓存
	 */
	private static ActiveRecord sRecord;

	/**
	 * App-level defaults for the two throttles. They change only through the setters, which accept
	 * positive values only.
	 */
	private static int sAppNewlyThrottleSeconds = DEFAULT_NEWLY_THROTTLE_SECONDS;
	private static int sAppActiveThrottleSeconds = DEFAULT_ACTIVE_THROTTLE_SECONDS;

	public static int getActiveIntervalSeconds(Context context)
	{
		// Unlike the throttles, this value has no app-level override. Only a stored server value
		// or the two-day constant can apply.
		return getPrefAccessor(context).getInt(KEY_NEWLY_ACTIVE_INTERVAL_SECONDS,
				DEFAULT_NEWLY_ACTIVE_INTERVAL_SECONDS);
	}

	/**
	 * 防抖时间(单位:秒) 离上次激活时间, 如果在该时间段内,就直接激活
	 * 
	 * @param context
	 * @return
	 */
	public static int getActiveThrottleSeconds(Context context)
	{
		// Precedence: a stored server value, then the app-set default, then 30 seconds.
		return getPrefAccessor(context).getInt(KEY_ACTIVE_THROTTLE_SECONDS, getDefaultAppActivateThrottleSeconds());
	}

	public static int getDefaultAppActivateThrottleSeconds()
	{
		return sAppActiveThrottleSeconds;
	}

	public static int getDefualtAppNewlyThrottleSeconds()
	{
		return sAppNewlyThrottleSeconds;
	}

	private static ActiveRecord getLocalRecord(Context context, String simImsi)
	{
		if (TextUtils.isEmpty(simImsi))
		{
			return null;
		}

		ActiveRecord dest = sRecord;
		if (dest == null)
		{
			// When nothing is stored this yields null. Assigning null leaves the cache empty, so
			// the next call reads preferences again.
			dest = getPrefAccessor(context).getJsonAbleObject(KEY_SIM_RECORD_PREFIX + simImsi, ActiveRecord.class);
			sRecord = dest;

		}
		return dest;
	}

	/**
	 * 防抖时间(单位:秒) 离上次安装/升级时间, 如果在该时间段内,直接使用本次安装/升级为 上次安装/升级
	 * 
	 * @param context
	 * @return
	 */
	public static int getNewlyThrottleSeconds(Context context)
	{
		return getPrefAccessor(context).getInt(KEY_NEWLY_THROTTLE_SECONDS, getDefualtAppNewlyThrottleSeconds());
	}

	/**
	 * 创建或者获取 Record
	 * 
	 * @param context
	 * @param simImsi
	 * @return
	 */
	public static ActiveRecord getOrCreateRecord(Context context, String simImsi)
	{
		if (context == null || TextUtils.isEmpty(simImsi))
		{
			return null;
		}

		ActiveRecord record = sRecord;
		if (record != null)
		{
			return record;
		}

		IPrefAccessor prefAccessor = getPrefAccessor(context);
		record = prefAccessor.getJsonAbleObject(KEY_SIM_RECORD_PREFIX + simImsi, ActiveRecord.class);
		// A new record has only simImsi set and both flags false. It is cached but not persisted
		// until saveRecordLocal.
		if (record == null)
		{
			record = new ActiveRecord();
			record.simImsi = simImsi;
		}
		sRecord = record;
		return record;
	}

	private static IPrefAccessor getPrefAccessor(Context context)
	{
		return SdkUsages.getGlobalPref(context);
	}

	/**
	 * 本地SIM 卡是否已经发送过激活事件
	 * 
	 * @param context
	 * @return 这张SIM卡是否发送过激活逻辑sp 判断
	 */
	public static boolean hasSendActive(Context context)
	{
		if (context == null)
		{
			return false;
		}
		// An empty IMSI returns false without touching the record cache.
		String simImsi = WlbDeviceUtils.getIMSI(context, "");
		if (TextUtils.isEmpty(simImsi))
		{
			return false;
		}
		ActiveRecord localRecord = getLocalRecord(context, simImsi);
		return localRecord != null && localRecord.hasSendActive;
	}

	/**
	 * 本地SIM 卡是否已经发送过新增逻辑
	 * 
	 * @param context
	 * @return 这张SIM卡是否发送过新增逻辑
	 */
	public static boolean hasSendNewly(Context context)
	{
		if (context == null)
		{
			return false;
		}
		String simImsi = WlbDeviceUtils.getIMSI(context, "");
		if (TextUtils.isEmpty(simImsi))
		{
			return false;
		}
		ActiveRecord localRecord = getLocalRecord(context, simImsi);
		return localRecord != null && localRecord.hasSendNewly;
	}

	/**
	 * 保存从服务器请求激活返回过来的配置项
	 * 
	 * @param context
	 * @param response
	 *            激活返回response
	 */
	public static void saveActiveConfigOfServer(Context context, SendDataResponse response)
	{
		if (response == null || !response.isSuccess())
		{
			return;
		}
		// Server thresholds are stored only until this SIM's record shows activation was sent.
		// Later responses leave them unchanged.
		if (hasSendActive(context))
		{
			return;
		}
		SendDataResponse.ActiveConfig activeConfig = response.getActiveConfig();
		// A missing or invalid config leaves all three stored thresholds as they were.
		if (activeConfig == null || !activeConfig.isValid())
		{
			return;
		}
		int newlyThrottleSeconds = activeConfig.getNewlyThrottleSeconds();
		int activeThrottleSeconds = activeConfig.getActiveThrottleSeconds();
		int newlyActivateIntervalSeconds = activeConfig.getNewlyActiveIntervalSeconds();
		IPrefAccessor pref = getPrefAccessor(context);
		pref.putInt(KEY_NEWLY_THROTTLE_SECONDS, newlyThrottleSeconds);
		pref.putInt(KEY_ACTIVE_THROTTLE_SECONDS, activeThrottleSeconds);
		pref.putInt(KEY_NEWLY_ACTIVE_INTERVAL_SECONDS, newlyActivateIntervalSeconds);
	}

	/**
	 * 保存激活, 新增记录到本地
	 */
	public static void saveRecordLocal(Context context, ActiveRecord record)
	{
		if (context == null || record == null)
		{
			return;
		}
		String simImsi = record.simImsi;
		if (TextUtils.isEmpty(simImsi))
		{
			return;
		}
		// The cache is replaced before the JSON write, so later reads see this record even for a
		// different IMSI.
		sRecord = record;
		getPrefAccessor(context).putJsonAbleObject(KEY_SIM_RECORD_PREFIX + simImsi, record);
	}

	/**
	 * {@link #getActiveThrottleSeconds(Context)} 的默认值, 由apk设置
	 * 
	 * @param appActiveThrottleSeconds
	 */
	public static void setAppActivateThrottleSeconds(int appActiveThrottleSeconds)
	{
		// Zero or negative values are ignored and keep the previous default.
		if (appActiveThrottleSeconds > 0)
		{
			ActiveStrategy.sAppActiveThrottleSeconds = appActiveThrottleSeconds;
		}
	}

	/**
	 * {@link #getNewlyThrottleSeconds(Context)} 的默认值, 由apk设置
	 * 
	 * @param appNewlyThrottleSeconds
	 */
	public static void setAppNewlyThrottleSeconds(int appNewlyThrottleSeconds)
	{
		if (appNewlyThrottleSeconds > 0)
		{
			ActiveStrategy.sAppNewlyThrottleSeconds = appNewlyThrottleSeconds;
		}
	}

	public static class ActiveRecord implements IJsonAble
	{
		/**
		 * 是否对这张SIM卡发送过激活
		 */
		public boolean hasSendActive;
		/**
		 * 是否对这张SIM卡发送过新增激活逻辑
		 */
		public boolean hasSendNewly;
		// SIM卡 imsi
		public String simImsi;
		/**
		 * 激活时间
		 */
		public long activeTimeMillis;
		
		/**
		 * 启动时间
		 */
		public long newlyLaunchTimeMills;

		@Override
		public String toString()
		{
			// Prints the record's JSON form with an "ActiveRecord" prefix for logging.
			return "ActiveRecord" + WlbJsonUtils.packToJsonStr(this);
		}
	}

}
