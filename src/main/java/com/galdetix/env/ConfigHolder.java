/*
 * Keeps the SDK configuration statically; setConfig ignores null, and getConfig builds a fresh
 * default config whenever none was set.
 */
package com.galdetix.env;

public final class ConfigHolder {
	private ConfigHolder() {
		throw new UnsupportedOperationException("u can't instantiate me...");
	}

	private static EnvSwitcherConfig config;

	public static void setConfig(EnvSwitcherConfig fb) {
		if (null != fb) {
			config = fb;
		}
	}

	public static EnvSwitcherConfig getConfig() {
		if (config != null) {
			return config;
		}
		return new EnvSwitcherConfig.Builder().build();
	}
}
