/*
 * Resolves app identity values (app key, project name, channels, pass ID and phone) from several
 * sources in a fixed priority order, caching the first non-empty result in static fields for the
 * life of the process. Lookups read manifest meta-data through WlbApkInfoUtils, values stored in
 * the global preferences from SdkUsages, the APK's own zip entries, and a fallback through
 * WlbPlanetUtils. Empty results are never cached, so a failed lookup runs again on the next call.
 * Setters write preferences, and for pass ID and phone they also update the cache so later getters
 * skip the stored copy.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.pelvivia.WlbConfigure;
import com.pelvivia.internal.model.SdkUsages;
import com.pelvivia.util.encrypt.WlbAESUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WlbProjectInfoUtils {

	private static final String TAG = "WlbProjectInfoUtils";

	private static final String OFFICIAL_STATUS = "1";
	private static final String TOURIST_STATUS = "0";

	private static final String META_PROJECT_NAME = "WLB_PROJECT_NAME";

	private static final String META_APP_KEY = "WLB_APPKEY";

	//本地存储的PASSID
	private static final String KEY_LOCAL_PASSID = "local_passid";
	//本地存储的电话号码
	public static final String KEY_LOCAL_PHONE_ENC = "local_phone_enc";
	public static final String KEY_LOCAL_PHONE = "local_phone";

	private static final String KEY_APP_FIRST_INSTALL_CHANNEL = "app_first_install_channel";
	private static final String KEY_APP_FIRST_INSTALL_CHANNEL_LOCAL = "local_first_install_channel";
	private static final String META_CHANNEL = "WLB_CHANNEL";
	private static final String META_UMENG_CHANNEL = "UMENG_CHANNEL";
	private static String sPassid;
	private static String sPhone;
	private static String sMetaInfChannel;

	private static String sMainProjectName;
	private static String sMainProjectAppkey;
	private static String sRegisterStatus;

	/**
	 * 获取主服务appkey
	 * 
	 * @param context
	 * @param def
	 *            默认值
	 */
	public static String getAppKey(Context context, String def) {
		if (context == null) {
			return def;
		} else {
			if (!TextUtils.isEmpty(sMainProjectAppkey)) {
				return sMainProjectAppkey;
			}
		}
		String appkey = WlbApkInfoUtils.getManifestMetaData(context,
				META_APP_KEY, "");
		if (!TextUtils.isEmpty(appkey)) {
			sMainProjectAppkey = appkey;
			return appkey;
		}
		return def;
	}

	/**
	 * 获取首次安装渠道号，本地没有记录时取主渠道号并保存。设置函数见
	 * setFirstInstallChannel(context, data);
	 * setFirstInstallChannelRemote(context, data);
	 */
	public static String getFirstInstallChannel(Context context, String def) {
		// The local key is checked first, so once a channel has been written there it wins over
		// any later change to the main channel.
		String firstChannel = SdkUsages.getGlobalPref(context)
				.getString(KEY_APP_FIRST_INSTALL_CHANNEL_LOCAL, "");
		if (!TextUtils.isEmpty(firstChannel)) {
			return firstChannel;
		}
		String mainChannel =  getMainChannel(context,"");
		if (!TextUtils.isEmpty(mainChannel)) {
			// Persisting here fixes the first non-empty main channel: later calls return it from
			// preferences even if WlbConfigure or the manifest now report another channel.
			setFirstInstallChannel(context, mainChannel);
			return mainChannel;
		}
		return def;
	}

	/**
	 * 取总的渠道号，依次取WlbConfigure>Manifest>umeng
	 */
	public static String getMainChannel(Context context, String def) {
		if (context == null) {
			return def;
		}
		// Priority is WlbConfigure, then manifest WLB_CHANNEL, then UMENG_CHANNEL. Each fallback
		// runs only while the value so far is empty, and def is returned only when all three are
		// empty.
		String channel = WlbConfigure.getMainChannel();
		if (TextUtils.isEmpty(channel)) {
			channel = getWlbChannel(context, null);
		}

		if (TextUtils.isEmpty(channel)) {
			channel = getUmengChannel(context, null);
		}
		if (TextUtils.isEmpty(channel)) {
			return def;
		}
		return channel;
	}

	public static String getMetaChannel(Context context, String def) {
		if (context == null) {
			return def;
		}

		// A channel taken from an APK entry name takes precedence. Passing def on to
		// getMainChannel lets its own fallback decide the result when no such entry exists.
		String channel = readMetaInfChannel(context, "");

		if (TextUtils.isEmpty(channel)) {
			channel = getMainChannel(context, def);
		}
		return channel;
	}

	public static String getPassId(Context context, String def) {
		if (context == null) {
			return def;
		}
		String passid = "";
		if (!TextUtils.isEmpty(sPassid)) {
			return sPassid;
		}
		// The stored preference comes before WlbPlanetUtils. A value found through that fallback
		// is cached in memory but not written to preferences, so a new process fetches it again.
		passid = SdkUsages.getGlobalPref(context).getString(
				KEY_LOCAL_PASSID, "");
		if (TextUtils.isEmpty(passid)) {
			passid = WlbPlanetUtils.getPlanetPassId(context, "");
		}
		if (!TextUtils.isEmpty(passid)) {
			sPassid = passid;
			return passid;
		}
		return def;
	}

	public static String getPhone(Context context, String def) {
		if (context == null) {
			return def;
		}
		String phone = "";
		if (!TextUtils.isEmpty(sPhone)) {
			return sPhone;
		}
		String phoneEnc = SdkUsages.getGlobalPref(context).getString(
				KEY_LOCAL_PHONE_ENC, "");
		// The stored value is encrypted with WlbAESUtil under the same key that setPhone uses. If
		// decoding yields an empty string, WlbPlanetUtils is asked instead.
		phone = WlbAESUtil.decode("PLACEHOLDERKEY16", phoneEnc);
		if (TextUtils.isEmpty(phone)) {
			phone = WlbPlanetUtils.getPlanetPhone(context, "");
		}
		if (!TextUtils.isEmpty(phone)) {
			sPhone = phone;
			return phone;
		}
		return def;
	}

	/**
	 * 获取项目名称
	 */
	public static String getProjectName(Context context, String def) {
		if (context == null) {
			return def;
		}
		if (!TextUtils.isEmpty(sMainProjectName)) {
			return sMainProjectName;
		}
		String projectName = WlbApkInfoUtils.getManifestMetaData(context,
				META_PROJECT_NAME, "");
		if (!TextUtils.isEmpty(projectName)) {
			sMainProjectName = projectName;
			return projectName;
		}
		return def;
	}

	public static String getRegisterStatus() {
		// Returns an empty string until a pass ID has been cached by getPassId or setPassId,
		// whatever setRegisterStatus stored.
		if (TextUtils.isEmpty(sPassid)) {
			return "";
		}
		return sRegisterStatus;
	}

	public static String getUmengChannel(Context context, String def) {
		String channel = WlbApkInfoUtils.getManifestMetaData(context,
				META_UMENG_CHANNEL, "");
		if (TextUtils.isEmpty(channel))
			return def;
		return channel;
	}

	/**
	 * 获取渠道号，从Manifest的WLB_CHANNEL中取
	 */
	public static String getWlbChannel(Context context, String def) {
		if (context == null) {
			return def;
		}
		String channel = WlbApkInfoUtils.getManifestMetaData(context,
				META_CHANNEL, "");
		if (TextUtils.isEmpty(channel))
			return def;
		return channel;
	}

	/**
	 * 比较是否是主项目
	 * 
	 * @param context
	 * @param project_name
	 *            项目名称
	 */
	public static boolean isMainProject(Context context, String project_name) {
		if (context != null && !TextUtils.isEmpty(project_name)) {
			String main_project_name = WlbProjectInfoUtils.getProjectName(
					context, "");
			// Compares case-sensitively against manifest WLB_PROJECT_NAME. When that entry is
			// missing the main name is "", and because project_name was checked non-empty, the
			// result is false.
			return project_name.equals(main_project_name);
		}
		return false;
	}

	/**
	 * 获取渠道号，从apk的META-INF/channel_文件名中取
	 */
	private static String readMetaInfChannel(Context context, String def) {
		if (context == null) {
			return def;
		}
		String mate_channel = "";
		if (!TextUtils.isEmpty(sMetaInfChannel)) {
			return sMetaInfChannel;
		}
		ApplicationInfo appInfo = context.getApplicationInfo();
		ZipFile zipfile = null;
		try {
			// apk包的文件路径
			String sourceApk = appInfo.sourceDir;
			zipfile = new ZipFile(sourceApk);
			Enumeration<?> entries = zipfile.entries();
			// Every entry is scanned without breaking, so if several channel_ entries exist, the
			// last one in zip order wins.
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				if (entryName.startsWith("META-INF/channel_")) {
					// 17 is the length of "META-INF/channel_", so an entry "META-INF/channel_abc"
					// yields "abc".
					mate_channel = entry.getName().substring(17);
				}
			}

		} catch (IOException e) {
			// An I/O failure is logged, not thrown. Any channel found before the failure is still
			// returned and cached.
			WlbLogger.t(TAG).e("getMetaInfChannel error", e.getMessage());
		} finally {
			WlbIoUtils.closeSilently(zipfile);
		}
		if (TextUtils.isEmpty(mate_channel)) {
			return def;
		}
		// Only a non-empty name is cached, so an APK without such an entry is rescanned on each
		// call.
		sMetaInfChannel = mate_channel;
		return mate_channel;
	}

	public static void setFirstInstallChannel(Context context, String s) {
		if (context == null || TextUtils.isEmpty(s)) {
			return;
		}
		SdkUsages.getGlobalPref(context).putString(KEY_APP_FIRST_INSTALL_CHANNEL_LOCAL, s);
	}

	public static void setFirstInstallChannelRemote(Context context, String s) {
		if (context == null || TextUtils.isEmpty(s)) {
			return;
		}
		// Stored under a key separate from the local first-install channel, so
		// getFirstInstallChannel does not read this value.
		SdkUsages.getGlobalPref(context).putString(KEY_APP_FIRST_INSTALL_CHANNEL, s);
	}

	/**
	 * 保存PASSID
	 */
	public static void setPassId(Context context, String passid) {
		if (context == null || TextUtils.isEmpty(passid)) {
			return;
		}
		SdkUsages.getGlobalPref(context).putString(KEY_LOCAL_PASSID, passid);
		// Updating the cache after saving makes the new ID visible to getPassId at once, replacing
		// any earlier cached value.
		sPassid = passid;
	}

	public static void setPhone(Context context, String phone) {
		// Numbers rejected by WlbUtilities.checkPhoneValid are dropped silently, leaving the
		// stored and cached phone unchanged.
		if (context == null || !WlbUtilities.checkPhoneValid(phone)) {
			return;
		}
		// Only the encrypted form is saved, under KEY_LOCAL_PHONE_ENC; the plain KEY_LOCAL_PHONE
		// key is not written here.
		SdkUsages.getGlobalPref(context).putString(KEY_LOCAL_PHONE_ENC, WlbAESUtil.encodeStr("PLACEHOLDERKEY16", phone));
		sPhone = phone;
	}

	public static void setRegisterStatus(boolean status) {
		if (status) {
			sRegisterStatus = TOURIST_STATUS;
		} else {
			sRegisterStatus = OFFICIAL_STATUS;
		}
	}
}
