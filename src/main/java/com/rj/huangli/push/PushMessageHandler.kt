/*
 * Turns push payloads into page opens. For a launch intent it reads action/url pairs or, on the
 * flyme channel, link fields. For a deep-link intent it appends the link value to the intent's
 * data, and for a notification click it reads the extras map. Each path that finds a channel logs
 * it and acknowledges the click through trackPushChannel before acting, and all URIs are built by
 * appendParam or buildDeepLink and opened through LinkOpener.
 */
package com.rj.huangli.push

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.mob.pushsdk.MobPushNotifyMessage
import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushUtils
import com.rj.huangli.notify.DeepLinkBuilder
import com.rj.huangli.utils.LinkOpener
import org.json.JSONArray
import org.json.JSONObject

object PushMessageHandler {

    const val MOBPUSH_CHANNEL = "mobpush"
    private const val FLYME_CHANNEL = "flyme"

    private const val ACTION_KEY = "action"
    private const val URL_KEY = "url"
    private const val LINK_KEY_FIELD = "mobpush_link_k"
    private const val LINK_VALUE_FIELD = "mobpush_link_v"

    private const val CHANNEL_KEY = "channel"
    private const val PUSH_DATA_KEY = "pushData"

    private const val DEEP_LINK_TYPE = "deeplink"

    /**
     * 从启动Intent中解析推送数据，按action/url或flyme渠道的链接打开页面
     *
     * @param ctx    上下文
     * @param intent 启动Activity的Intent
     * @return 是否已打开页面
     */
    fun handleLaunchIntent(ctx: Context?, intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }
        // An intent with no push array, or an empty one, is not a push launch, so false is
        // returned before anything is logged.
        val jsonArray = MobPushUtils.parseMainPluginPushIntent(intent)
        if (jsonArray == null || jsonArray.length() <= 0) {
            return false
        }

        var mobChannel: String? = null
        var action: String? = null
        var url: String? = null

        // Later objects overwrite earlier ones. action and url are taken only from an object that
        // holds both keys, so the two always come from the same entry.
        for (i in 0..<jsonArray.length()) {
            val obj = jsonArray[i] as? JSONObject ?: continue
            if (obj.has(CHANNEL_KEY)) {
                mobChannel = obj.optString(CHANNEL_KEY)
            }
            if (obj.has(ACTION_KEY) && obj.has(URL_KEY)) {
                action = obj.optString(ACTION_KEY)
                url = obj.optString(URL_KEY)
            }
        }

        // Without a channel the intent is not treated as a push: nothing is logged or
        // acknowledged, even when an action was found.
        if (mobChannel.isNullOrBlank()) {
            return false
        }
        trackPushChannel(intent, mobChannel)

        // A non-blank action wins over the flyme link path.
        if (!action.isNullOrBlank()) {
            return openDeepLink(ctx, action, url)
        }

        if (FLYME_CHANNEL == mobChannel) {
            // The flyme channel builds its link from the scheme-plugin array, not from the
            // main-plugin array read above.
            return LinkOpener.openUri(ctx, buildLinkFromArray(MobPushUtils.parseSchemePluginPushIntent(intent)))
        }
        return false
    }

    /**
     * 处理推送跳转到的Activity中的深链Intent
     * 记录推送渠道，并把推送数据中的链接参数追加到Intent的data上
     *
     * @param ctx    上下文
     * @param intent 当前Activity的Intent
     * @return 仅在没有渠道且pushData带有链接时返回true
     */
    fun handleDeepLinkIntent(ctx: Context?, intent: Intent?): Boolean {
        if (ctx == null || intent == null) {
            return false
        }
        val jsonArray = MobPushUtils.parseSchemePluginPushIntent(intent)
        if (jsonArray == null || jsonArray.length() <= 0) {
            return false
        }

        var messageData: JSONObject? = null
        try {
            // If pushData is missing or is not valid JSON, the exception is swallowed and
            // messageData stays null.
            messageData = JSONObject(intent.extras?.getString(PUSH_DATA_KEY))
        } catch (_: Throwable) {}

        var mobChannel: String? = null
        var dataValue: String? = null
        for (i in 0..<jsonArray.length()) {
            val obj = jsonArray[i] as? JSONObject ?: continue
            if (obj.has(CHANNEL_KEY)) {
                mobChannel = obj.optString(CHANNEL_KEY)
            }
            if (obj.has(LINK_VALUE_FIELD)) {
                dataValue = obj.optString(LINK_VALUE_FIELD)
            }
        }

        if (mobChannel.isNullOrBlank()) {
            // Only in this no-channel branch is the pushData JSON consulted. Its link key yields
            // true, and a null messageData yields false.
            return messageData?.has(LINK_KEY_FIELD) == true
        }
        trackPushChannel(intent, mobChannel)

        val data = intent.data
        if (data != null) {
            // The last mobpush_link_v value found is appended to the existing data URI. With no
            // existing data, nothing is changed.
            if (dataValue != null) {
                intent.data = Uri.parse(appendParam(data.toString(), dataValue))
            }
            return false
        } else {
            return false
        }
    }

    /** 从推送数据数组中提取 mobpush_link_k / mobpush_link_v 构建完整链接 */
    private fun buildLinkFromArray(jsonArray: JSONArray?): String? {
        if (jsonArray == null) {
            return null
        }
        var linkPrefix: String? = null
        var linkParams: String? = null
        // The last object holding the link key supplies both parts. Its value is read with
        // optString from the same object, so a missing value gives an empty string rather than
        // null.
        for (i in 0..<jsonArray.length()) {
            val obj = jsonArray[i] as? JSONObject ?: continue
            if (obj.has(LINK_KEY_FIELD)) {
                linkPrefix = obj.optString(LINK_KEY_FIELD)
                linkParams = obj.optString(LINK_VALUE_FIELD)
            }
        }
        // If no object had the link key, linkPrefix is still null and appendParam returns null.
        return appendParam(linkPrefix, linkParams)
    }

    /**
     * 通知栏推送点击处理
     * 根据通知的附加数据构建链接并打开
     *
     * @param ctx     上下文
     * @param message MobPush通知消息
     */
    fun onNotificationClicked(ctx: Context?, message: MobPushNotifyMessage?) {
        if (ctx == null || message == null) {
            return
        }
        // A message without an extras map is dropped, and nothing is opened.
        val extra = message.extrasMap ?: return

        val linkKey = extra[LINK_KEY_FIELD]
        val linkValue = extra[LINK_VALUE_FIELD]
        val action = extra[ACTION_KEY]
        val url = extra[URL_KEY]

        // A non-blank link key takes precedence, and action/url is used only when it is absent.
        val uri = if (!linkKey.isNullOrBlank())
            appendParam(linkKey, linkValue)
        else
            buildDeepLink(action, url)

        LinkOpener.openUri(ctx, uri)
    }

    /** 根据action和url构建深链并尝试打开 */
    private fun openDeepLink(ctx: Context?, action: String?, url: String?): Boolean {
        return LinkOpener.openUri(ctx, buildDeepLink(action, url))
    }

    /** 在URL后追加参数，自动判断是否需要补充 '?' 或 '&' */
    private fun appendParam(baseUrl: String?, param: String?): String? {
        if (baseUrl == null) {
            return null
        }
        val separator = if (baseUrl.contains("?")) '&' else '?'
        return baseUrl + separator + param
    }

    /** 根据action类型构建深链URI：DEEP_LINK直接透传，其他交给DeepLinkBuilder合成 */
    private fun buildDeepLink(action: String?, url: String?): String? {
        // A deeplink action returns url as-is. Otherwise a null or blank action becomes an empty
        // key, and only the web action passes the url in a map; every other action passes null.
        if (DEEP_LINK_TYPE == action) {
            return url
        }
        val paramKey = if (action.isNullOrBlank()) "" else action
        val builder: MutableMap<String, String?>? =
            if ("web" == paramKey) HashMap<String, String?>().apply {
                put(URL_KEY, url)
            } else null
        return DeepLinkBuilder.build(paramKey, builder)
    }

    /** 记录推送渠道日志，并把Intent交给推送SDK处理 */
    private fun trackPushChannel(intent: Intent?, mobChannel: String?) {
        // Logging happens first. Any failure in the SDK acknowledgement is swallowed so that the
        // caller still goes on to open the link.
        PushManager.logPushInfo(mobChannel)
        try {
            MobPush.notificationClickAck(intent)
        } catch (_: Throwable) {}
    }
}
