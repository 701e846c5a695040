/*
 * Saves two values from a HuangLiTabEntity in preferences_huangli_tab: the interpret unlock count
 * and the switch multiple used to refresh an ad. isInterpretShowAllowed passes the unlock count,
 * defaulting to 0, to VideoUnlockDialog together with a show counter key. resetInterpretShowTimes
 * passes that same counter key.
 */
package com.rj.huangli.prefs

import com.app.util.PreferenceUtils
import com.rj.huangli.ad.VideoUnlockDialog
import com.rj.huangli.home.huangli.view.HuangLiDetailView
import com.rj.huangli.http.entity.tab.HuangLiTabEntity

object HuangLiTabPrefs {
    private const val PREFS_FILE = "preferences_huangli_tab"

    private const val KEY_TIMES_UNLOCK_INTERPRET = "key_times_unlock_huangli_interpret"
    private const val KEY_SWITCH_MULTIPLE_REFRESH_AD = "key_switch_multiple_to_refresh_ad"
    private const val KEY_INTERPRET_SHOW_TIMES = "key_huangli_interpret_show_times"

    private fun getUnlockTimes(): Int {
        return PreferenceUtils.getValue(PREFS_FILE, KEY_TIMES_UNLOCK_INTERPRET, 0) as Int
    }

    fun getSwitchMultipleToRefreshAd(): Int {
        // The default 4 applies until a positive value has been saved.
        return PreferenceUtils.getValue(PREFS_FILE, KEY_SWITCH_MULTIPLE_REFRESH_AD, 4) as Int
    }

    fun saveConfig(tabEntity: HuangLiTabEntity?) {
        if (tabEntity == null) return
        val editor = PreferenceUtils.getEditor(PREFS_FILE) ?: return
        // Written as given, even if 0 or negative, unlike the multiple below.
        PreferenceUtils.putValue(editor, KEY_TIMES_UNLOCK_INTERPRET, tabEntity.timesUnlockHuangLiInterpret)
        if (tabEntity.switchMultipleToRefreshAd > 0) {
            // Updates HuangLiDetailView's in-memory value as well as the stored one, so a change
            // takes effect without rereading preferences. A non-positive value changes neither.
            HuangLiDetailView.switchMultipleToRefreshAd = tabEntity.switchMultipleToRefreshAd
            PreferenceUtils.putValue(editor, KEY_SWITCH_MULTIPLE_REFRESH_AD, tabEntity.switchMultipleToRefreshAd)
        }
        editor.commit()
    }

    fun isInterpretShowAllowed(): Boolean {
        return VideoUnlockDialog.matchesUnlockCount(PREFS_FILE, KEY_INTERPRET_SHOW_TIMES, getUnlockTimes())
    }

    fun resetInterpretShowTimes() {
        VideoUnlockDialog.recordUnlockView(PREFS_FILE, KEY_INTERPRET_SHOW_TIMES)
    }
}
