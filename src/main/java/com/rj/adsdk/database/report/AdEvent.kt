/*
 * A Room entity for one ad event row in the AdEvent table. App version, version code and channel
 * are copied from AppContext when the object is created, and the SDK version fields start at fixed
 * values. The column names in the companion match the ones the 2→3 migration creates.
 */
package com.rj.adsdk.database.report

import com.rj.app.AppContext
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "AdEvent")
class AdEvent {

    /**
     * The default of 0 lets Room assign a new row id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id = 0

    /**
     * 首次调用广告唯一标识（同一广告请求过程的所有事件此字段相同）
     */
    var invokeUniqueId: String? = null

    /**
     * app信息
     */
    var appId: String? = null

    /**
     * 广告位
     */
    var adPos = 0

    /**
     * 广告规则id
     */
    var adRuleId = 0

    /**
     * 广告来源
     */
    var adSource = 0

    /**
     * 广告id
     */
    var adId: String? = null

    /**
     * 广告事件类型
     */
    var eventType = 0

    /**
     * 时间戳
     */
    var eventTime: Long = 0

    /**
     * 备用字段
     */
    var extra: String? = null

    /**
     * 是否已经上报
     */
    var reported = false

    /**
     * 应用版本名称
     */
    @ColumnInfo(name = COLUMN_APP_VERSION_NAME)
    var appVerName: String? = AppContext.versionName

    /**
     * 应用版本号
     */
    @ColumnInfo(name = COLUMN_APP_VERSION_CODE)
    var appVerCode = AppContext.versionCode

    /**
     * 广告版本名称
     */
    @ColumnInfo(name = COLUMN_SDK_VERSION_NAME)
    var sdkVerName: String? = "1.3.4"

    /**
     * 广告版本号
     */
    @ColumnInfo(name = COLUMN_SDK_VERSION_CODE)
    var sdkVerCode = 9

    /**
     * Taken from AppContext when the object is built, so the value is fixed per object, not per
     * insert.
     */
    @ColumnInfo(name = COLUMN_CHANNEL)
    var channel: String? = AppContext.channel

    companion object {
        const val COLUMN_APP_VERSION_NAME = "app_version_name"

        const val COLUMN_APP_VERSION_CODE = "app_version_code"

        const val COLUMN_SDK_VERSION_NAME = "sdk_version_name"

        const val COLUMN_SDK_VERSION_CODE = "sdk_version_code"

        const val COLUMN_CHANNEL = "channel"

    }
}
