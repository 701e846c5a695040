package com.rj.huangli.notify

import android.content.Context
import com.rj.huangli.bean.UserInformation
import com.rj.huangli.utils.PrefsHelper

/** Keeps the push tags MobPush reports for this device. */
object PushTagSync {
    private const val KEY_PUSH_TAGS = "sp_push_tags"

    fun updateTags(ctx: Context, tags: List<String?>?) {
    }

    fun saveTags(ctx: Context, tags: List<String?>?) {
        // Null entries are dropped, and a null list saves "". Tags are joined by commas, so a tag
        // containing a comma is not kept whole.
        PrefsHelper.putString(ctx, KEY_PUSH_TAGS, tags?.filterNotNull()?.joinToString(",") ?: "")
    }

    fun updateUserTags(ctx: Context, tags: List<String?>?, userInfo: UserInformation?) {
    }
}
