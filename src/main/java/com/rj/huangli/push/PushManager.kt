/*
 * Thin facade over the MobPush SDK that starts the push service, adds and removes single tags, and
 * keeps locally stored tags in line with tag callbacks. Every SDK call is wrapped so that any
 * Throwable is dropped, which means callers never see push failures.
 */
package com.rj.huangli.push

import android.content.Context
import android.util.Log
import com.mob.pushsdk.MobPushCallback
import com.mob.pushsdk.MobPush
import com.rj.huangli.bean.UserInformation
import com.rj.huangli.data.UserInformationPrefs
import com.rj.huangli.notify.PushTagSync
import com.rj.util.analytics.EventTracker

object PushManager {

    /** 注册推送接收器，并在回调中打印注册ID */
    fun init() {
        // The receiver is added before the service restarts, and the registration id arrives
        // later, asynchronously, at RegistrationIdLogger.
        try {
            MobPush.addPushReceiver(PushReceiver())
            MobPush.restartPush()
            MobPush.getRegistrationId(RegistrationIdLogger)
        } catch (_: Throwable) {}
    }

    /**
     * 收到标签回调后同步推送标签
     *
     * @param ctx  上下文
     * @param tags 标签列表
     */
    fun syncPushTags(ctx: Context?, tags: List<String?>?) {
        if (ctx == null) {
            return
        }
        // The stored user information is read before the tag updates and is handed only to the
        // last call. The three PushTagSync calls run in this order with the same tag list.
        val userInfo: UserInformation? = UserInformationPrefs.getUserInformation(ctx)
        PushTagSync.updateTags(ctx, tags)
        PushTagSync.saveTags(ctx, tags)
        PushTagSync.updateUserTags(ctx, tags, userInfo)
    }

    /** 继续推送服务 */
    fun resumePush() {
        try {
            MobPush.restartPush()
        } catch (_: Throwable) {}
    }

    /** 添加推送标签 */
    fun addTag(tag: String?) {
        // Null, empty or whitespace-only tags are ignored rather than sent to the SDK.
        if (tag.isNullOrBlank()) {
            return
        }
        try {
            MobPush.addTags(arrayOf<String?>(tag))
        } catch (_: Throwable) {}
    }

    /** 移除推送标签 */
    fun removeTag(tag: String?) {
        if (tag.isNullOrBlank()) {
            return
        }
        try {
            MobPush.deleteTags(arrayOf<String?>(tag))
        } catch (_: Throwable) {}
    }

    /** 记录推送渠道统计日志 */
    fun logPushInfo(channel: String?) {
        EventTracker.log("" + (if (channel.isNullOrBlank()) "" else channel))
        EventTracker.log("")
        EventTracker.log("")
    }

    private object RegistrationIdLogger : MobPushCallback<String> {
        override fun onCallback(registrationId: String?) {
            Log.d("", "registrationId = $registrationId")
        }
    }
}
