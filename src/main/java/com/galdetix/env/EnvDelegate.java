/*
 * Carries out the public EnvSwitcher calls: init stores the context and config and initialises
 * RemoteEnvSource and EnvLogger, while registration and lookups go to the lazily created
 * CoreDataStore singleton.
 */
package com.galdetix.env;

import android.content.Context;

import com.galdetix.env.source.RemoteEnvSource;
import com.galdetix.env.util.EnvLogger;
import com.galdetix.env.framework.ArgsBuilder;
import com.galdetix.env.framework.FragmentContainerActivity;
import com.galdetix.env.settings.EnvSettingsFragment;

class EnvDelegate {

	/**
	 * sdk初始化
	 *
	 * @param context
	 */
	static void init(Context context, EnvSwitcherConfig config) {
		// 全局context初始化
		AppContextHolder.init(context);
		// 设置sdk基础配置
		ConfigHolder.setConfig(config);
		RemoteEnvSource.init(context);
		EnvLogger.init(context);
	}

	static void setDebugMode(boolean debugMode){
		EnvLogger.setDebug(debugMode);
	}

	/**
	 * 注册需要支持环境切换的项目的环境
	 *
	 * @param projectName
	 * @param defaultEnv
	 */
	static void register(String projectName, String defaultEnv) {
		try {
			// Arguments are passed in the order shown; setEnv keys the entry by its second
			// parameter.
			CoreDataStore.getInstance().setEnv(projectName, defaultEnv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取该项目的环境
	 *
	 * @param projectName
	 * @return
	 */
	static String getProjectEnv(String projectName) {
		return CoreDataStore.getInstance().getEnv(projectName);
	}

	static void openEnvSettings() {
		// Throws NullPointerException if init has not run, since AppContextHolder is still empty.
		Context context = AppContextHolder.getContext();
		ArgsBuilder argsBuilder = ArgsBuilder.create();
		FragmentContainerActivity.start(context, EnvSettingsFragment.class, argsBuilder.build());
	}
}
