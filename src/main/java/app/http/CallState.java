/*
 * Holds, in final fields, what the success, failure and conversion handlers share: the running
 * call, its sync flag and the callback they report to.
 */
package app.http;

import app.net.client.CallbackTarget;
import com.rj.adsdk.http.ProxyCall;

/**
 * 调用状态
 */
public class CallState implements CallbackTarget {

	public final boolean sync;

	/**
	 * 回调对象
	 */
	public final Callback2 callback;

	/**
	 * 调用对象
	 */
	public final ProxyCall call;

	public CallState(ProxyCall call, boolean sync, Callback2 callback) {
		this.call = call;
		this.sync = sync;
		this.callback = callback;
	}
}
