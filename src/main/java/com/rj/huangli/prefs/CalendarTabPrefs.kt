/*
 * Stores four integers for the calendar tab's huangli, fortune, tools and festival cards in the
 * preferences file preferences_calendar_tab. Each getter reads one value with a default of 0, and
 * savePositions writes all four together.
 */
package com.rj.huangli.prefs

import com.app.util.PreferenceUtils

object CalendarTabPrefs {
    private const val PREFS_FILE = "preferences_calendar_tab"

    private const val KEY_HUANGLI_POSITION_HIDE = "key_card_huangli_position_hide"
    private const val KEY_FORTUNE_POSITION_HIDE = "key_card_fortune_position_hide"
    private const val KEY_TOOLS_POSITION_HIDE = "key_card_tools_position_hide"
    private const val KEY_FESTIVAL_POSITION_HIDE = "key_card_festival_position_hide"

    /**
     * All four defaults are 0, so every getter returns 0 until savePositions has stored values.
     */
    private const val DEFAULT_HIDE_NONE = 0
    private const val DEFAULT_HIDE_FORTUNE = 0
    private const val DEFAULT_HIDE_TOOLS = 0
    private const val DEFAULT_HIDE_FESTIVAL = 0

    fun getHuangLiPosition(): Int {
        // The stored value is cast to Int, so this key must only ever be written with an Int, as
        // savePositions does.
        return PreferenceUtils.getValue(PREFS_FILE, KEY_HUANGLI_POSITION_HIDE, DEFAULT_HIDE_NONE) as Int
    }

    fun getFortunePosition(): Int {
        return PreferenceUtils.getValue(PREFS_FILE, KEY_FORTUNE_POSITION_HIDE, DEFAULT_HIDE_FORTUNE) as Int
    }

    fun getToolsPosition(): Int {
        return PreferenceUtils.getValue(PREFS_FILE, KEY_TOOLS_POSITION_HIDE, DEFAULT_HIDE_TOOLS) as Int
    }

    fun getFestivalPosition(): Int {
        return PreferenceUtils.getValue(PREFS_FILE, KEY_FESTIVAL_POSITION_HIDE, DEFAULT_HIDE_FESTIVAL) as Int
    }

    fun savePositions(huangLi: Int, fortune: Int, tools: Int, festival: Int) {
        // If no editor can be obtained, the call returns silently and nothing is saved. Otherwise
        // the four values are put on one editor and committed together, not one by one.
        val editor = PreferenceUtils.getEditor(PREFS_FILE) ?: return
        PreferenceUtils.putValue(editor, KEY_HUANGLI_POSITION_HIDE, huangLi)
        PreferenceUtils.putValue(editor, KEY_FORTUNE_POSITION_HIDE, fortune)
        PreferenceUtils.putValue(editor, KEY_TOOLS_POSITION_HIDE, tools)
        PreferenceUtils.putValue(editor, KEY_FESTIVAL_POSITION_HIDE, festival)
        editor.commit()
    }
}
