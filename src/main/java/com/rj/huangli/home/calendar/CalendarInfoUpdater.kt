/*
 * Refreshes fortune data for the stored user and broadcasts an update action when the fetch
 * succeeds. If no user information is stored, it returns without fetching. It remembers the last
 * user it saw, so FortuneDataManager is told whether the user has changed since this instance's
 * previous refresh.
 */
package com.rj.huangli.home.calendar

import android.content.Context
import android.content.Intent
import com.rj.huangli.bean.UserInformation
import com.rj.huangli.data.FortuneDataManager
import com.rj.huangli.data.UserInformationPrefs

class CalendarInfoUpdater(var context: Context?) {

    private var userInfo: UserInformation? = null

    fun refreshFortune() {
        val userInformation = UserInformationPrefs.getUserInformation(context)
        if (userInformation == null) {
            return
        } else {
            // The first call on a new instance always counts as changed because userInfo starts
            // null. After that, the comparison uses equals on UserInformation.
            val isUserChanged: Boolean = userInfo == null || userInfo != userInformation
            userInfo = userInformation
            FortuneDataManager.fetchFortune(context, userInformation, isUserChanged, false, true, object : FortuneDataManager.FetchFortuneAdapter() {
                override fun onSuccess() {
                    // If context was cleared to null before the fetch succeeded, no broadcast is
                    // sent.
                    context?.sendBroadcast(Intent("com.runji.calendar.action.update_fortune"))
                }
            })
        }
    }
}
