package com.rj.huangli.web

import android.util.SparseArray
import android.webkit.WebView
import com.rj.huangli.activity.WebViewActivity

/**
 * WebBridge 管理器。
 *
 * 负责为 [WebViewActivity] 创建并管理 JS 桥接实例，统一处理
 * 页面可见性变化、生命周期回调。
 *
 * 当前管理的桥接类型：
 * - [RewardVideoBridge]：激励视频 + 基础通用能力；
 * - [OpenBridge]：OpenToken + 基础通用能力（仅非 Cookie 白名单页面注入）。
 */
object WebBridgeManager {
	/** 桥接类型：激励视频 */
	private const val TYPE_REWARD_VIDEO = 1
	/** 桥接类型：OpenToken */
	private const val TYPE_OPEN = 2

	/**
	 * 桥接池，每个页面一份，key 为桥接类型。
	 */
	private val pages = HashMap<WebViewActivity, SparseArray<WebBridge>>()

	/**
	 * 为页面绑定 JS 桥接。
	 *
	 * @param activity WebViewActivity 实例
	 * @param webView 页面对应的 WebView
	 * @param currentUrl 当前页面 URL，用于判断是否命中 Cookie 白名单
	 */
	fun attach(activity: WebViewActivity?, webView: WebView?, currentUrl: String?) {
		if (activity == null || webView == null) {
			return
		}

		val bridges = pages.getOrPut(activity) { SparseArray() }
		bridges.put(TYPE_REWARD_VIDEO, createBridge(activity, webView, TYPE_REWARD_VIDEO))

		if (!OpenBridge.isCookieWhiteListed(currentUrl)) {
			bridges.put(TYPE_OPEN, createBridge(activity, webView, TYPE_OPEN))
		}
	}

	/**
	 * 根据类型创建对应的桥接实例。
	 */
	@Suppress("SameParameterValue")
	private fun createBridge(activity: WebViewActivity, webView: WebView, type: Int): WebBridge? {
		when (type) {
			TYPE_REWARD_VIDEO -> {
				return RewardVideoBridge(activity, webView)
			}
			TYPE_OPEN -> {
				return OpenBridge(activity, webView)
			}

			else -> {
				return null
			}
		}
	}

	/**
	 * 通知该页面的所有桥接：页面可见。
	 */
	fun onShow(activity: WebViewActivity) {
		val bridges = pages[activity] ?: return
		for (i in 0 until bridges.size()) {
			bridges.valueAt(i)?.show()
		}
	}

	/**
	 * 通知该页面的所有桥接：页面不可见。
	 */
	fun onHide(activity: WebViewActivity) {
		val bridges = pages[activity] ?: return
		for (i in 0 until bridges.size()) {
			bridges.valueAt(i)?.hide()
		}
	}

	/**
	 * 销毁该页面的所有桥接并移出池。
	 */
	fun onDestroy(activity: WebViewActivity) {
		val bridges = pages.remove(activity) ?: return
		for (i in 0 until bridges.size()) {
			bridges.valueAt(i)?.destroy()
		}
	}
}
