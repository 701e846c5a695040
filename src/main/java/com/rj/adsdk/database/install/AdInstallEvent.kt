/*
 * A Room entity for the AdInstall table. The unique index on packageName keeps one row per
 * package, and appId and timestamp take their values when the object is created.
 */
package com.rj.adsdk.database.install

import com.rj.app.AppContext
import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Keep
@Entity(
    tableName = "AdInstall",
    indices = [Index(value = ["packageName"], unique = true)]
)
class AdInstallEvent {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var packageName: String = ""

    var appId: String? = AppContext.appId

    var adId: String? = null
    var adSource = 0

    var adPos = 0

    var reportUrls: String? = null

    var statisticEvent : String?= null

    var timestamp: Long = System.currentTimeMillis()

}
