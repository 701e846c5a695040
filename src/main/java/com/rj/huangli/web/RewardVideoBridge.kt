/*
 * Exposes a JavaScript object named "activity" with the BaseJsApi calls plus clipboard copy and
 * rewarded video playback. playRewardVideo reads ad ids from the page's JSON and builds an
 * RjAdVideoConfig. Its callback forwards five ad events to the page's onRewardVideoCallback as
 * status codes 1 to 5. The ad is then shown on the main thread through ShowRewardVideoTask. Click
 * and reload-dialog events are not forwarded to the page.
 */
package com.rj.huangli.web

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.app.util.ToastUtils
import com.rj.util.thread.ThreadUtils
import com.rj.adsdk.advideo.callback.RjAdVideoCallback
import com.rj.adsdk.advideo.config.RjAdVideoConfig
import com.rj.adsdk.open.RjAdSdk
import com.rj.huangli.R
import com.rj.huangli.activity.WebViewActivity
import com.rj.huangli.utils.AndroidSystemUtils
import org.json.JSONObject

/**
 * 激励视频 JS 桥接。
 *
 * 对应 web 侧的 `activity` 对象，提供：
 * - 复制文本：[RewardVideoJsApi.copyToClipboard]
 * - 播放激励视频：[RewardVideoJsApi.playRewardVideo]
 *
 * 激励视频播放状态通过 `onRewardVideoCallback` 回调给 web 侧，状态值见 [STATUS_AD_LOAD] 等。
 */
class RewardVideoBridge(
	activity: WebViewActivity?,
	webView: WebView?
) : WebBridge(activity, webView) {
	companion object {
		/** 激励视频加载成功 */
		const val STATUS_AD_LOAD = 1
		/** 激励视频加载失败 */
		const val STATUS_AD_FAIL = 2
		/** 激励视频开始播放 */
		const val STATUS_VIDEO_PLAY = 3
		/** 激励视频播放完成 */
		const val STATUS_VIDEO_FINISH = 4
		/** 激励视频关闭 */
		const val STATUS_AD_CLOSED = 5
	}

	@SuppressLint("AddJavascriptInterface")
	override fun addJsInterface() {
		webView?.addJavascriptInterface(RewardVideoJsApi(), "activity")
	}

	/**
	 * 通知 web 端激励视频状态变化
	 * @param status 状态值，见 [STATUS_AD_LOAD] 等
	 */
	fun notifyRewardVideoStatus(status: Int) {
		// After destroy() the webView is null and the flag is set, so ad callbacks arriving late
		// are dropped.
		if (webView == null || isDestroyed) {
			return
		}

		// The return inside catch leaves the whole method, so nothing is sent if the JSON cannot
		// be built.
		val resultStr: String = try {
			JSONObject().put("status", status).toString()
		} catch (e: Exception) {
			return
		}

		if (resultStr.isNullOrBlank()) {
			return
		}

		// Ad callbacks may arrive off the UI thread, and WebView.loadUrl must run on the main
		// thread.
		ThreadUtils.runOnMainThread(Runnable {
			// webView is read again when the runnable runs, so a destroy in between turns this
			// into a no-op. For example, status 4 loads
			// javascript:onRewardVideoCallback('{"status":4}').
			webView?.loadUrl("javascript:onRewardVideoCallback('$resultStr')")
		})
	}

	/**
	 * 激励视频相关 JS API。
	 */
	@Suppress("unused", "PropertyName")
	private inner class RewardVideoJsApi : BaseJsApi() {
		/**
		 * 复制文本到剪贴板
		 */
		@JavascriptInterface
		fun copyToClipboard(data: String?) {
			if (data.isNullOrBlank()) {
				return
			}

			try {
				val jsonObj = JSONObject(data)
				// optString gives an empty string when "text" is absent, so an empty string is
				// copied and the toast still shows.
				val text = jsonObj.optString("text")
				AndroidSystemUtils.copyToClipboard(text)
				ToastUtils.showResource(R.string.calendar_copied_to_clipboard)
			} catch (e: Exception) {
			}
		}

		/**
		 * 播放激励视频
		 */
		@JavascriptInterface
		fun playRewardVideo(data: String?) {
			if (data.isNullOrBlank()) {
				return
			}

			// Malformed JSON yields null, and the elvis return stops playback silently.
			val jsonObj = try {
				JSONObject(data)
			} catch (e: Exception) {
				null
			} ?: return

			// Missing keys read as 0 for adPos and as an empty string for each ad id.
			val adPos = jsonObj.optInt("adPos")
			val csjAdId = jsonObj.optString("csjAdId")
			val gdtAdId = jsonObj.optString("gdtAdId")
			val hyAdId = jsonObj.optString("hyAdId")
			//百度广告id
			val bdAdId = jsonObj.optString("bdAdId")

			var callback = object : RjAdVideoCallback {
				override fun onAdLoad() {
					notifyRewardVideoStatus(STATUS_AD_LOAD)
				}

				override fun onAdFail(adError: Int) {
					notifyRewardVideoStatus(STATUS_AD_FAIL)
				}

				override fun onVideoPlay() {
					notifyRewardVideoStatus(STATUS_VIDEO_PLAY)
				}

				override fun onVideoFinish() {
					notifyRewardVideoStatus(STATUS_VIDEO_FINISH)
				}

				override fun onAdClosed() {
					notifyRewardVideoStatus(STATUS_AD_CLOSED)
				}

				override fun onAdClick() {
				}

				override fun onReloadDialogShow(pos: Int) {
				}

				override fun onReloadDialogClose(pos: Int) {
				}
			}

			// activity is read at call time and is null if the bridge was already destroyed.
			var config = RjAdVideoConfig.Builder()
				.setAdPos(adPos)
				.setCsjAdId(csjAdId)
				.setGdtAdId(gdtAdId)
				.setHyAdId(hyAdId)
				.setBdAdId(bdAdId)
				.setActivity(activity)
				.setVideoCallback(callback)
				.build()

			// JavascriptInterface methods run on a WebView background thread, so the SDK call is
			// posted to the main thread.
			ThreadUtils.runOnMainThread(ShowRewardVideoTask(config))
		}
	}

	/**
	 * 显示激励视频任务。
	 */
	private class ShowRewardVideoTask(private val config: RjAdVideoConfig) : Runnable {
		override fun run() {
			RjAdSdk.showRewardVideo(config)
		}
	}
}
