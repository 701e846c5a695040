/*
 * Exposes a JavaScript object named "open" that hands the page an encrypted token built from app
 * and device data, plus the shared calls inherited from BaseJsApi. getOpenToken collects the app
 * version, device id, uid, channel and the activity's sourceFrom into JSON, encrypts it with
 * SecJob and returns the result. The companion check decides whether a URL is on the cached cookie
 * white list.
 */
package com.rj.huangli.web

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.rj.http.security.SecJob
import com.app.util.AppInfo
import com.app.util.DeviceInfo
import com.rj.huangli.activity.WebViewActivity
import com.rj.huangli.cache.CacheHelper
import com.rj.huangli.http.api.ApiList
import org.json.JSONObject

/**
 * Open Token JS 桥接。
 *
 * 对应 web 侧的 `open` 对象，提供：
 * - 获取 OpenToken：[OpenTokenJsApi.getOpenToken]
 */
class OpenBridge(
	activity: WebViewActivity?,
	webView: WebView?
) : WebBridge(activity, webView) {
	companion object {
		/**
		 * 判断当前 URL 是否命中 Cookie 白名单
		 * 返回 true 表示无需注入 OpenBridge。
		 */
		fun isCookieWhiteListed(currentUrl: String?): Boolean {
			if (currentUrl.isNullOrBlank()) {
				return false
			}

			// A missing or empty cached list falls back to a single entry: the current API host.
			var cookieWhiteList = CacheHelper.getList("cache_key_cookie_white_list", String::class.java)
			if (cookieWhiteList.isNullOrEmpty()) {
				cookieWhiteList = listOf(ApiList.currentHost)
			}

			for (url in cookieWhiteList) {
				// This is a substring test, so an entry matches anywhere in the URL, including its
				// path or query. A blank URL never matches.
				if (url != null && currentUrl.contains(url)) {
					return true
				}
			}

			return false
		}
	}

	@SuppressLint("AddJavascriptInterface")
	override fun addJsInterface() {
		// This runs from the base class init, so the object is registered as soon as the bridge is
		// constructed.
		webView?.addJavascriptInterface(OpenTokenJsApi(), "open")
	}

	/**
	 * OpenToken 相关 JS API。
	 */
	@Suppress("unused", "PropertyName")
	private inner class OpenTokenJsApi : BaseJsApi() {
		/**
		 * 获取加密后的 OpenToken。
		 */
		@JavascriptInterface
		fun getOpenToken(): String {
			// Any exception from JSON building or encryption turns into an empty string, so the
			// page always gets a String.
			return try {
				val dataObj = JSONObject()
					.put("appVerName", AppInfo.getVersionName())
					.put("deviceId", DeviceInfo.getUuid())
					.put("uid", DeviceInfo.getUid())
					.put("channel", AppInfo.getAppKey())
					.put("sourceFrom", activity?.sourceFrom)
				val dataStr = dataObj.toString()

				val encryptedData: String = SecJob.encryptString(dataStr)

				encryptedData
			} catch (e: Exception) {
				""
			}
		}
	}
}
