/*
 * Base for the JavaScript bridges attached to a WebViewActivity. Construction immediately calls
 * the subclass addJsInterface. show and hide push a visibility JSON to the page's
 * onVisibilityChanged function. destroy sets isDestroyed and drops both references, and the
 * bridge's own entry points check one or both of these before acting. BaseJsApi holds the calls
 * shared by every subclass: title, version and OS info, header alpha, title bar visibility and
 * history clearing.
 */
package com.rj.huangli.web

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.app.util.AppInfo
import com.app.util.DeviceInfo
import com.rj.util.thread.ThreadUtils
import com.rj.huangli.activity.WebViewActivity
import org.json.JSONObject

/**
 * WebView 与 Android 原生的 JS 桥接基类。
 *
 * 约定：
 * - 子类负责创建具体的 JsApi 并通过 [WebView.addJavascriptInterface] 注入；
 * - 基类统一实现页面可见性变化回调 [show]（可见）与 [hide]（不可见）。
 */
abstract class WebBridge(
	protected var activity: WebViewActivity?,
	protected var webView: WebView?
) {
	companion object {
		/** 页面可见 */
		const val VISIBILITY_VISIBLE = 1
		/** 页面不可见 */
		const val VISIBILITY_HIDDEN = -1
	}

	/** 是否已销毁，销毁后不再执行任何逻辑 */
	protected var isDestroyed = false

	/**
	 * Kotlin runs this before subclass property initializers, so an addJsInterface override must
	 * not rely on the subclass's own fields.
	 */
	init {
		addJsInterface()
	}

	/**
	 * 向 WebView 注册 JavaScript 接口
	 */
	protected abstract fun addJsInterface()

	/**
	 * 页面可见时回调
	 */
	fun show() {
		notifyVisibilityChanged(VISIBILITY_VISIBLE)
	}

	/**
	 * 页面不可见时回调
	 */
	fun hide() {
		notifyVisibilityChanged(VISIBILITY_HIDDEN)
	}

	/**
	 * 销毁桥接，释放对 Activity / WebView 的引用
	 */
	open fun destroy() {
		// The flag is set before the references are cleared, so checks see the bridge as destroyed
		// even while a reference is still non-null.
		isDestroyed = true
		webView = null
		activity = null
	}

	/**
	 * 通知页面可见性变化
	 * @param visibility 可见性：[VISIBILITY_VISIBLE] / [VISIBILITY_HIDDEN]
	 */
	private fun notifyVisibilityChanged(visibility: Int) {
		if (webView == null || isDestroyed) {
			return
		}

		val resultStr: String? = try {
			JSONObject().put("visibility", visibility).toString()
		} catch (e: Exception) {
			null
		}

		if (resultStr.isNullOrBlank()) {
			return
		}

		// For example, hide() loads javascript:onVisibilityChanged('{"visibility":-1}').
		webView?.loadUrl("javascript:onVisibilityChanged('$resultStr')")
	}

	/**
	 * 基础 JS API。
	 * 提供：设置标题、获取版本信息、设置标题颜色/可见性、清空历史等通用能力。
	 */
	@Suppress("unused", "PropertyName")
	protected open inner class BaseJsApi {
		/**
		 * 设置 activity 标题
		 */
		@JavascriptInterface
		fun setTitle(data: String?) {
			// This check runs on the JavaScript thread; the posted runnable checks isDestroyed
			// again, because destroy can happen before it runs.
			if (isDestroyed || activity == null) {
				return
			}

			if (data.isNullOrBlank()) {
				return
			}

			// getString throws when "title" is missing, which becomes null and ends the call.
			val title: String? = try {
				val jsonObj = JSONObject(data)
				jsonObj.getString("title")
			} catch (e: Exception) {
				null
			}

			if (title.isNullOrBlank()) {
				return
			}

			ThreadUtils.runOnMainThread(Runnable {
				if (!isDestroyed) {
					activity?.setTitleText(title)
				}
			})
		}

		/**
		 * 获取版本名称信息
		 */
		@JavascriptInterface
		fun getVersionName(): String? {
			// Returns a JSON string such as {"versionName":...} to the page, or null if building
			// it fails.
			val resultStr: String? = try {
				JSONObject().put("versionName", AppInfo.getVersionName()).toString()
			} catch (e: Exception) {
				null
			}
			return resultStr
		}

		/**
		 * 获取操作系统版本信息
		 */
		@JavascriptInterface
		fun getOSVersion(): String? {
			// Pairs the OS version name with the SDK int under osVerName and osVerCode.
			val resultStr: String? = try {
				JSONObject()
					.put("osVerName", DeviceInfo.getOsVersion())
					.put("osVerCode", DeviceInfo.getSdkInt())
					.toString()
			} catch (e: Exception) {
				null
			}
			return resultStr
		}

		/**
		 * 设置 activity 标题栏透明颜色
		 */
		@JavascriptInterface
		fun setTitleColor(data: String?) {
			if (isDestroyed || activity == null) {
				return
			}

			if (data.isNullOrBlank()) {
				return
			}

			try {
				val jsonObj = JSONObject(data)
				// The value is clamped into 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0.
				var alpha = jsonObj.optDouble("alpha").toFloat()
				if (alpha < 0) {
					alpha = 0f
				} else if (alpha > 1) {
					alpha = 1f
				}
				// A val copy fixes the clamped value captured by the posted runnable.
				val finalAlpha = alpha
				ThreadUtils.runOnMainThread(Runnable {
					activity?.setHeaderAlpha(finalAlpha)
				})
			} catch (e: Exception) {
			}
		}

		/**
		 * 设置 activity 标题栏显示/隐藏
		 */
		@JavascriptInterface
		fun setTitleBarVisibility(data: String?) {
			if (isDestroyed || activity == null) {
				return
			}

			if (data.isNullOrBlank()) {
				return
			}

			try {
				val jsonObj = JSONObject(data)
				// An absent key means visible; any other number, such as 0 or -1, hides the bar.
				val visibility = jsonObj.optInt("visibility", VISIBILITY_VISIBLE)
				ThreadUtils.runOnMainThread(Runnable {
					activity?.setTitleBarVisible(visibility == VISIBILITY_VISIBLE)
				})
			} catch (e: Exception) {
			}
		}

		/**
		 * 清空 WebView 历史浏览记录
		 */
		@JavascriptInterface
		fun clearWebViewHistory() {
			// There is no destroyed check here; after destroy the safe calls on null references do
			// nothing.
			ThreadUtils.runOnMainThread(Runnable {
				webView?.clearHistory()
				activity?.hideCloseButton()
			})
		}
	}
}
