/*
 * Produces and persists two device identifiers: a UID taken from the first usable device ID, and a
 * UUID that is an AES encoding of several IDs joined together. Both are looked up in three layers
 * in order: a static field, then global preferences, then the WlbSystemProp store. A value found
 * in a lower layer is copied up into the higher ones. setup creates whichever identifier is
 * missing and saves it to every layer, and getOrCreateUID triggers setup only when
 * READ_PHONE_STATE is granted. Each UID creation reports the source it used as a SelfReporter
 * event.
 */
package com.pelvivia.internal.identify;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.internal.model.SdkUsages;
import com.pelvivia.internal.reporter.SelfReporter;
import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbOAIDUtils;
import com.pelvivia.util.WlbPermissionUtils;
import com.pelvivia.util.WlbSystemProp;
import com.pelvivia.util.WlbTextUtils;
import com.pelvivia.util.WlbUtilities;
import com.pelvivia.util.encrypt.WlbAESUtil;
import com.pelvivia.util.sp.IPrefAccessor;

import java.util.Random;

/**
 * 处理 {@link WlbSDK#getUID(android.content.Context)} ,
 * {@link WlbSDK#getUUID(Context)}的类
 * 
 */
public class WlbIdentifier
{
	private static final String TAG = "WlbIdentifier";
	// androidId为 重复值： 9774d56d682e549c
	private static final String DUPLICATE_ANDROID_ID = "9774d56d682e549c";

	/**
	 * 本地存储KEY
	 */
	private static final String KEY_UID = "global_uid";
	private static final String KEY_UUID = "global_uuid";

	/**
	 * In-memory UID layer. Once it is non-empty, getUID and getSelfUID return it without reading
	 * storage. It is set on a preferences or system-store hit and by saveUid.
	 */
	private static String sUID;
	/**
	 * In-memory UUID layer, filled by getUUID on a storage hit and by saveUUid.
	 */
	private static String sUUID;

	/**
	 * 创建UID
	 * 
	 * @param context
	 * @return
	 */
	private static String createUID(Context context)
	{
		if (context == null)
		{
			return "";
		}
		String uid;
		// API 29+ uses its own order: OAID, Android ID, IMEI, MAC. Older versions try IMEI, MAC,
		// Android ID, then a random value.
		if (WlbUtilities.ATLEAST_API_29)
		{
			uid = createUIDAfterQ(context);
		}
		else
		{
			String reportEvent = "";
			uid = WlbDeviceUtils.getIMEIUseCache(context, "");
			// Each device-ID candidate is accepted only when getDiffCharNumber returns more than
			// 2. Otherwise the next source is tried.
			int charNumberImei = WlbTextUtils.getDiffCharNumber(uid);
			if (charNumberImei > 2)
			{
				WlbLogger.t(TAG).d("创建uid使用imei: %s", uid);
				reportEvent = "uid_by_imei";
			}
			else
			{
				uid = WlbDeviceUtils.getMACUseCache(context, "");
				if (WlbTextUtils.getDiffCharNumber(uid) > 2)
				{
					WlbLogger.t(TAG).d("创建uid使用mac: %s", uid);
					reportEvent = "uid_by_mac";
				}
				else
				{
					uid = WlbDeviceUtils.getAndroidIDUseCache(context, "");
					int androidIdCharNumber = WlbTextUtils.getDiffCharNumber(uid);
					// Android ID must also differ from DUPLICATE_ANDROID_ID, which the constant's
					// comment marks as a repeated value.
					if (androidIdCharNumber > 2 && !DUPLICATE_ANDROID_ID.equals(uid))
					{
						WlbLogger.t(TAG).d("创建uid使用androidId: %s", uid);
						reportEvent = "uid_by_androidId";
					}
					else
					{
						// The last fallback is "#" followed by 14 random digits, 15 characters in
						// all, for example "#03918274650192". This branch always yields a
						// non-empty UID.
						uid = "#" + getRandomNumStr(14);
						WlbLogger.t(TAG).d("创建uid使用随机数： %s", uid);
						reportEvent = "uid_by_random";
					}
				}
			}
			// One event per call names the chosen source. On Q and above the event is sent inside
			// createUIDAfterQ instead, so this line only runs below Q.
			SelfReporter.reportEvent(context, reportEvent);
		}
		return uid;
	}

	// Android Q 及以上创建uid
	private static String createUIDAfterQ(Context context)
	{
		String reportEvent;
		String uniqueId = WlbOAIDUtils.getOaid();
		// OAID is checked only for emptiness, not against the distinct-character threshold used
		// for the other sources.
		if (!TextUtils.isEmpty(uniqueId))
		{
			WlbLogger.t(TAG).d("创建uid使用OAID: %s", uniqueId);
			reportEvent = "uid_by_OAID";
		}
		else
		{
			uniqueId = WlbDeviceUtils.getAndroidIDUseCache(context, "");
			int androidIdCharNumber = WlbTextUtils.getDiffCharNumber(uniqueId);
			if (androidIdCharNumber > 2 && !DUPLICATE_ANDROID_ID.equals(uniqueId))
			{
				WlbLogger.t(TAG).d("创建uid使用androidId: %s", uniqueId);
				reportEvent = "uid_by_androidId";
			}
			else
			{
				uniqueId = WlbDeviceUtils.getIMEIUseCache(context, "");
				int charNumberImei = WlbTextUtils.getDiffCharNumber(uniqueId);
				if (charNumberImei > 2)
				{
					WlbLogger.t(TAG).d("创建uid使用imei: %s", uniqueId);
					reportEvent = "uid_by_imei";
				}
				else
				{
					uniqueId = WlbDeviceUtils.getMACUseCache(context, "");
					if (WlbTextUtils.getDiffCharNumber(uniqueId) > 2)
					{
						WlbLogger.t(TAG).d("创建uid使用mac: %s", uniqueId);
						reportEvent = "uid_by_mac";
					}
					else
					{
						uniqueId = "#" + getRandomNumStr(14);
						WlbLogger.t(TAG).d("创建uid使用随机数： %s", uniqueId);
						reportEvent = "uid_by_random";
					}
				}
			}

		}
		SelfReporter.reportEvent(context, reportEvent);
		return uniqueId;
	}

	/**
	 * Joins IMEI, IMSI, Android ID and MAC, each "" when unavailable, and AES-encodes the result
	 * with asString as the key. The same device inputs therefore give the same UUID.
	 */
	private static String createUUID(Context context)
	{
		if (context == null)
		{
			return "";
		}
		String asString = "REPLACE_WITH_KEY";
		String toEncode = WlbDeviceUtils.getIMEIUseCache(context, "") + WlbDeviceUtils.getIMSI(context, "")
				+ WlbDeviceUtils.getAndroidIDUseCache(context, "") + WlbDeviceUtils.getMACUseCache(context, "");
		return WlbAESUtil.encodeStr(asString, toEncode);
	}

	/**
	 * 获取或者创建 uid
	 * <p>
	 * 注意, 有IO操作,不要在主线程使用
	 * 
	 * @param context
	 * @param defaultValue
	 *            如果不存在,UID则返回默认值
	 * @return
	 */
	public static String getOrCreateUID(Context context, String defaultValue)
	{
		if (context == null)
		{
			return defaultValue;
		}
		// Fast path: an existing UID from memory, preferences or the system store is returned
		// without creating anything.
		String uid = getUID(context, null);
		if (!TextUtils.isEmpty(uid))
		{
			return uid;
		}
		// Without READ_PHONE_STATE nothing is created and defaultValue is returned. With it, setup
		// creates the UUID as well if it is missing.
		if (WlbPermissionUtils.hasPermissions(context, "android.permission.READ_PHONE_STATE"))
		{
			setup(context);
			uid = getUID(context, null);
		}
		return TextUtils.isEmpty(uid) ? defaultValue : uid;
	}

	private static String getRandomNumStr(int length)
	{
		if (length <= 0)
		{
			return "";
		}
		// Builds a fresh Random on each call. Each position is a digit from 0 to 9, so length 14
		// gives a 14-digit string.
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++)
		{
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/**
	 * Checks only memory and preferences, caching a preferences hit in sUID. The system store is
	 * left to getUID.
	 */
	private static String getSelfUID(Context context, String defaultValue)
	{
		if (context == null)
		{
			return defaultValue;
		}
		if (!TextUtils.isEmpty(sUID))
		{
			return sUID;
		}
		IPrefAccessor globalPref = SdkUsages.getGlobalPref(context);
		String uid = globalPref.getString(KEY_UID, null);
		if (!TextUtils.isEmpty(uid))
		{
			sUID = uid;
			return uid;
		}
		return defaultValue;
	}

	/**
	 * 获取内存中的UID (如果不存在时就从本地文件中恢复)
	 * 
	 * @param context
	 * @param defaultValue
	 *            如果没有uid,则返回默认值
	 * @return
	 */
	public static String getUID(Context context, String defaultValue)
	{
		if (context == null)
		{
			return defaultValue;
		}
		String uid = getSelfUID(context, null);
		if (!TextUtils.isEmpty(uid))
		{
			sUID = uid;
			return uid;
		}

		IPrefAccessor globalPref = SdkUsages.getGlobalPref(context);

		// Falls back to the system store. A hit is written back to preferences and memory and
		// reported as "uid_by_sdcard", which restores the UID when preferences are empty.
		uid = WlbSystemProp.getString(context, "prop_uid", "");
		if (!TextUtils.isEmpty(uid))
		{
			globalPref.putString(KEY_UID, uid);
			SelfReporter.reportEvent(context, "uid_by_sdcard");
			sUID = uid;
			return uid;
		}

		return defaultValue;
	}

	/**
	 * 获取内存中的UUID (如果不存在时就从本地文件中恢复)
	 * 
	 * @param context
	 * @param defaultValue
	 *            如果没有uuid,则返回默认值
	 * @return
	 */
	public static String getUUID(Context context, String defaultValue)
	{
		if (context == null)
		{
			return defaultValue;
		}
		String uuid;
		// Uses the same memory, preferences, system-store order as getUID, but a restore here
		// sends no event.
		if (!TextUtils.isEmpty(sUUID))
		{
			return sUUID;
		}
		// 本地存储
		IPrefAccessor globalPref = SdkUsages.getGlobalPref(context);
		uuid = globalPref.getString(KEY_UUID, null);
		if (!TextUtils.isEmpty(uuid))
		{
			sUUID = uuid;
			return uuid;
		}
		// 系统文件中存储
		uuid = WlbSystemProp.getString(context, "prop_uuid", "");
		if (!TextUtils.isEmpty(uuid))
		{
			globalPref.putString(KEY_UUID, uuid);
			sUUID = uuid;
			return uuid;
		}
		return defaultValue;
	}

	/**
	 * UID 是否已经创建好
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isReady(Context context)
	{
		if (context == null)
		{
			return false;
		}
		// True only when both identifiers are non-empty. The lookups can copy values from the
		// system store into preferences as a side effect.
		return !WlbTextUtils.isAnyEmpty(getUID(context, ""), getUUID(context, ""));
	}

	public static void saveUUid(Context context, String uuid, boolean isForce)
	{
		if (context == null)
		{
			return;
		}
		if (TextUtils.isEmpty(uuid))
		{
			return;
		}
		// Without isForce, an existing UUID from any layer wins and the new value is dropped.
		if (!isForce)
		{
			String oldUUID = getUUID(context, "");
			if (!TextUtils.isEmpty(oldUUID))
			{
				return;
			}
		}
		// 本地存储
		sUUID = uuid;
		// Memory and preferences are overwritten directly. The system store is written through
		// putStringNoOverlay.
		IPrefAccessor globalPref = SdkUsages.getGlobalPref(context);
		globalPref.putString(KEY_UUID, uuid);
		// 系统属性中存储
		WlbSystemProp.putStringNoOverlay(context, "prop_uuid", uuid);
	}

	/**
	 * 保存uid(强制保存)
	 * 
	 * @param newUid
	 */
	public static void saveUid(Context context, String newUid)
	{
		if (context == null)
		{
			return;
		}
		if (TextUtils.isEmpty(newUid))
		{
			return;
		}
		// 本地存储
		sUID = newUid;
		// Forced save: memory and preferences are overwritten unconditionally, and the system
		// store is written through putStringNoOverlay.
		IPrefAccessor globalPref = SdkUsages.getGlobalPref(context);
		globalPref.putString(KEY_UID, newUid);
		// 系统存储
		WlbSystemProp.putStringNoOverlay(context, "prop_uid", newUid);
	}

	public static void saveUid(Context context, String uid, boolean isForce)
	{
		if (context == null)
		{
			return;
		}
		if (TextUtils.isEmpty(uid))
		{
			return;
		}
		if (!isForce)
		{
			// Without isForce, an existing UID in any layer blocks the save. With isForce, the
			// check is skipped.
			String oldUID = getUID(context, "");
			if (!TextUtils.isEmpty(oldUID))
			{
				return;
			}
		}
		saveUid(context, uid);
	}

	/**
	 * SDK 设置了，就会创建uid , uuid
	 * 
	 * @param context
	 */
	public static void setup(Context context)
	{
		WlbLogger.t(TAG).d("setup identifier");
		if (context == null)
		{
			return;
		}
		// Catching Throwable means failures while reading identifiers or writing storage are only
		// logged and never reach the caller.
		try
		{
			// uid判空后创建并且保存
			String uid = getUID(context, "");
			if (TextUtils.isEmpty(uid))
			{
				uid = createUID(context);
				// Forced, because getUID just found no UID in any layer. createUID is non-empty
				// here since context is not null.
				saveUid(context, uid, true);
			}
			// uuid判空后创建并且保存
			String uuid = getUUID(context, "");
			if (TextUtils.isEmpty(uuid))
			{
				uuid = createUUID(context);
				// An empty encoding result is silently skipped by saveUUid's empty check.
				saveUUid(context, uuid, true);
			}
		}
		catch (Throwable e)
		{
			WlbLogger.t(TAG).e(e, "setup error");
		}
	}

}
