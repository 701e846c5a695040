/*
 * A Room entity for AdPrivateRecord that counts how often an ad was shown and when it was first
 * shown. The id is supplied by the caller, not generated.
 */
package com.rj.adsdk.database.interstitial

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "AdPrivateRecord")
class AdPrivateRecord {
    @PrimaryKey(autoGenerate = false)
    var id: Int = 0

    /**
     * 广告已展示次数
     */
    var showTimes = 0

    /**
     * 首次展示时间
     */
    var timestamp: Long = System.currentTimeMillis()
}
