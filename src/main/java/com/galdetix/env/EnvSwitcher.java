/*
 * Public entry point for the SDK: each method forwards to EnvDelegate and catches exceptions,
 * printing and logging them so callers never see a failure. init has to run before
 * openEnvSettings, which starts the screen with the stored context; otherwise the call fails and
 * is only logged.
 */
package com.galdetix.env;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galdetix.env.util.EnvLogger;

public class EnvSwitcher {

	/**
	 * sdk初始化
	 *
	 * @param application
	 */
	public static void init(Application application) {
		// A null config leaves any earlier config in place, because ConfigHolder ignores null.
		init(application, null);
	}

	/**
	 * sdk初始化
	 *
	 * @param context
	 */
	public static void init(Context context) {
		if (context == null) {
			return;
		}
		// The application context is stored, so an Activity passed here is not the one held.
		init(context.getApplicationContext(), null);
	}

	/**
	 * sdk初始化
	 *
	 * @param context
	 */
	public static void init(Context context, EnvSwitcherConfig envSwitcherConfig) {
		try {
			EnvDelegate.init(context, envSwitcherConfig);
		} catch (Exception e) {
			e.printStackTrace();
			EnvLogger.error("", Log.getStackTraceString(e));
		}
	}

	public static void setDebugMode(boolean debugMode){
		try {
			EnvDelegate.setDebugMode(debugMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册需要支持环境切换的项目的环境
	 *
	 * @param projectName
	 * @param defaultEnv
	 */
	public static void register(String projectName, String defaultEnv) {
		try {
			EnvDelegate.register(projectName, defaultEnv);
		} catch (Exception e) {
			e.printStackTrace();
			EnvLogger.error("", Log.getStackTraceString(e));
		}
	}

	/**
	 * 获取该项目的环境
	 *
	 * @param projectName
	 * @return
	 */
	public static String getProjectEnv(String projectName) {
		try {
			return EnvDelegate.getProjectEnv(projectName);
		} catch (Exception e) {
			e.printStackTrace();
			EnvLogger.error("", Log.getStackTraceString(e));
		}
		// Reached only after an exception, giving the same "online" fallback that CoreDataStore
		// uses.
		return "online";
	}

	/**
	 * 环境开关设置中心
	 */
	public static void openEnvSettings() {
		try {
			EnvDelegate.openEnvSettings();
		} catch (Exception e) {
			e.printStackTrace();
			EnvLogger.error("打开设置页异常：", Log.getStackTraceString(e));
		}
	}

	/**
	 * @return true为线上环境
	 */
	public static boolean isOnline(String projectName){
		// Example: "" or "online" gives true, "test" gives false.
		if (TextUtils.isEmpty(projectName) || TextUtils.equals(projectName, "online")) {
			return true;
		}
		return false;
	}
}
