/*
 * Copies data from an older preference file into the stores used by the current code. Migration
 * runs only while that file exists, and the preference step clears and deletes it at the end, so
 * later calls return early. Each value is copied only when it is present and non-empty, true or
 * positive. A uuid is then read from a hidden file on external storage. Any exception is caught
 * and logged, so a failure stops the remaining steps without reaching the caller.
 */
package com.pelvivia.internal.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.pelvivia.internal.AppArriveReceiver;
import com.pelvivia.internal.identify.WlbIdentifier;
import com.pelvivia.internal.model.ActiveStrategy;
import com.pelvivia.internal.model.SdkUsages;
import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.WlbFileUtils;
import com.pelvivia.util.WlbIoUtils;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbProjectInfoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 重构数据迁移
 */
public class RefactorMigrate
{
	private static final String TAG = RefactorMigrate.class.getSimpleName();

	private static final String KEY_OLD_MAIN_CHANNEL = "main_channel";
	private static final String OLD_PREF_NAME = "tongji2345";

	/**
	 * 迁移旧数据
	 *
	 * @param context 上下文
	 */
	public static void migrateIfNeed(Context context)
	{
		try {
			WlbLogger.t(TAG).v("migrateIfNeed");
			// The same early return covers both a null context and a missing old file.
			if (context == null || !needMigrate(context)) {
				WlbLogger.t(TAG).v("old file not exist, return");
				return;
			}
			WlbLogger.t(TAG).d("migerate start");
			migrate(context);
		} catch (Exception e) {
			WlbLogger.t(TAG).e(e, "migerate error");
		}
	}

	private static void migrate(Context context)
	{
		// The preference step deletes the old file before the uuid step runs, so the uuid is read
		// only during the call that performs the migration.
		migrateTongJiSp(context);
		migrateUUid(context);
	}

	private static void migrateTongJiSp(Context context)
	{
		WlbLogger.t(TAG).d("migrateTongJiSp start");
		SharedPreferences oldPref = context.getSharedPreferences(OLD_PREF_NAME, Context.MODE_PRIVATE);

		// 激活标识迁移
		String imsi = oldPref.getString("first_imsi", "");
		// Activation is stored as an int where 1 means activated, and it is migrated only together
		// with a non-empty imsi because the record is keyed by it.
		boolean isActive = (oldPref.getInt("PARAM_ACTIVATE", 0) == 1);
		if (!TextUtils.isEmpty(imsi) && isActive) {
			ActiveStrategy.ActiveRecord record = ActiveStrategy.getOrCreateRecord(context, imsi);
			record.hasSendActive = true;
			WlbLogger.t(TAG).d("migerate activeFlag");
			ActiveStrategy.saveRecordLocal(context, record);
		}

		// 到达事件标识迁移
		boolean isArrive = oldPref.getBoolean("sys_data_issended", false);
		if (isArrive) {
			WlbLogger.t(TAG).d("migerate arriveComplete");
			AppArriveReceiver.setAppArriveComplete(context);
		}

		// uid迁移
		String uid = oldPref.getString("uid", "");
		if (!TextUtils.isEmpty(uid)) {
			WlbLogger.t(TAG).d("migerate uid: %s", uid);
			WlbIdentifier.saveUid(context, uid);
		}

		// imei迁移
		String imei = oldPref.getString("tj_imei", "");
		if (!TextUtils.isEmpty(imei)) {
			WlbLogger.t(TAG).d("migerate imei: %s", imei);
			WlbDeviceUtils.migrateImei(context, imei);
		}

		// MAC地址迁移
		String mac = oldPref.getString("MAC", "");
		if (!TextUtils.isEmpty(mac)) {
			WlbLogger.t(TAG).d("migerate mac: %s", mac);
			WlbDeviceUtils.migrateMac(context, mac);
		}

		// 蓝牙MAC地址迁移
		String bluetoothAddress = oldPref.getString("bluetooth_address", "");
		if (!TextUtils.isEmpty(bluetoothAddress)) {
			WlbLogger.t(TAG).d("migerate bluetooth_address: %s", bluetoothAddress);
			WlbDeviceUtils.migrateBlueToothAddress(context, bluetoothAddress);
		}

		// 首次安装渠道迁移
		String mainChannel = oldPref.getString(KEY_OLD_MAIN_CHANNEL, "");
		if (!TextUtils.isEmpty(mainChannel)) {
			WlbLogger.t(TAG).d("migerate main channel: %s", mainChannel);
			WlbProjectInfoUtils.setFirstInstallChannel(context, mainChannel);
		}

		// Only a positive day count is migrated; 0 or a missing key leaves the current count
		// untouched.
		int localDayCount = oldPref.getInt("local_day_count", 0);
		if (localDayCount > 0) {
			WlbLogger.t(TAG).d("migerate local_day_count: %d", localDayCount);
			SdkUsages.migrateUsedDays(context, localDayCount);
		}

		// 清空旧数据
		oldPref.edit().clear().apply();
		File file = WlbFileUtils.getSharedPrefFile(context, OLD_PREF_NAME);
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	private static void migrateUUid(Context context)
	{
		File uuidFile = new File(Environment.getExternalStorageDirectory() + "/.system_uuid");
		if (!uuidFile.exists()) {
			return;
		}

		InputStream fis = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader fileReader = null;
		String uuidLine = null;
		try {
			fis = new FileInputStream(uuidFile);
			inputStreamReader = new InputStreamReader(fis);
			fileReader = new BufferedReader(inputStreamReader);
			String line = "";
			// Reads to end of file and keeps the last matching line, so a later "uuid:" line
			// overrides an earlier one.
			while (line != null) {
				line = fileReader.readLine();
				// Lines of six characters or fewer are skipped, because a line of just "uuid:"
				// carries no value.
				if (line != null && line.contains("uuid:") && line.length() > 6) {
					uuidLine = line;
				}
			}
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			WlbIoUtils.closeSilently(fis, inputStreamReader, fileReader);
		}

		String uuid = "";
		if (!TextUtils.isEmpty(uuidLine) && uuidLine.length() > 6) {
			// Drops the first five characters and trims the rest, e.g. "uuid: abc123" becomes
			// "abc123".
			uuid = uuidLine.substring(5, uuidLine.length()).trim();
			WlbLogger.t(TAG).d("migerate uuid: %s", uuid);
			WlbIdentifier.saveUUid(context, uuid, false);
		}
	}

	/**
	 * Existence of the old preference file is the only signal that migration is still pending.
	 */
	private static boolean needMigrate(Context context)
	{
		File oldTongjiPrefFile = WlbFileUtils.getSharedPrefFile(context, OLD_PREF_NAME);
		return oldTongjiPrefFile != null && oldTongjiPrefFile.exists();
	}
}
