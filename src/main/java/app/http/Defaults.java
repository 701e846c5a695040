/*
 * Keeps one static HttpClient and returns it typed as Marker; the public field can be reassigned,
 * which changes what the getter returns.
 */
package app.http;

import app.net.client.HttpClient;

/**
 * 默认配置类
 */
public class Defaults {

	/**
	 * http workerClient
	 */
	public static HttpClient defaultFactory = new HttpClient(false);

	public static Marker getDefaultFactory() {
		return defaultFactory;
	}

}
