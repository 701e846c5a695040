/*
 * Records a version number per local data table in preferences_database, keyed by the
 * KEY_*_DATA_VER names. A null or blank key is ignored on write and reads as version 0.
 */
package com.rj.huangli.prefs

import com.app.util.PreferenceUtils

object DataVersionPrefs {
    private const val PREFS_DATABASE = "preferences_database"

    const val KEY_HUANGLI_DATA_VER = "key_huangli_data_ver"
    const val KEY_HUANGLI_HOUR_DATA_VER = "key_huangli_hour_data_ver"
    const val KEY_HUANGLI_TRANS_DATA_VER = "key_huangli_trans_data_ver"
    const val KEY_HOLIDAY_DATA_VER = "key_holiday_data_ver"
    const val KEY_CITY_DATA_VER = "key_city_data_ver"
    const val KEY_DREAM_DATA_VER = "key_dream_data_ver"
    @JvmField
    val KEY_FESTIVAL_DATA_VER: String = "key_festival_data_ver"
    @JvmField
    val KEY_FESTIVAL_UPDATE_DATA_VER: String = "key_festival_update_data_ver"
    @JvmField
    val KEY_FESTIVAL_DETAIL_DATA_VER: String = "key_festival_detail_data_ver"

    fun saveTableVersion(tableKey: String?, version: Int) {
        if (tableKey.isNullOrBlank()) return
        PreferenceUtils.commitValue(PREFS_DATABASE, tableKey, version)
    }

    fun getTableVersion(tableKey: String?): Int {
        if (tableKey.isNullOrBlank()) return 0
        // The 0 default makes a table that was never saved look the same as one saved with version
        // 0.
        return PreferenceUtils.getValue(PREFS_DATABASE, tableKey, 0) as Int
    }
}
