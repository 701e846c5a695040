/*
 * Declares the Room database for three ad tables (AdEvent, AdInstall, AdPrivateRecord) at schema
 * version 3 and the DAOs that read them. It also defines the two upgrade steps: 1→2 and 2→3. When
 * both are registered, a version-1 file is upgraded by the first step and then the second.
 */
package com.rj.adsdk.database

import android.database.Cursor
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.db.install.InstallDao
import app.db.interstitial.InterstitialDao
import app.db.report.ReportDao
import com.rj.adsdk.database.install.AdInstallEvent
import com.rj.adsdk.database.interstitial.AdPrivateRecord
import com.rj.adsdk.database.report.AdEvent

@Database(
    entities = [AdEvent::class, AdInstallEvent::class, AdPrivateRecord::class],
    version = 3,
    exportSchema = false
)
abstract class RjAdSdkDb : RoomDatabase() {
    abstract fun adEventDao(): ReportDao

    abstract fun adInstallEventDao(): InstallDao

    abstract fun adPrivateRecordDao(): InterstitialDao

    companion object{
        /**
         * Volatile, so a database stored here by one thread is seen by other threads.
         */
        @Volatile
        @JvmField
        var instance:RjAdSdkDb? = null

        /**
         * Adds the requestId column and creates AdPrivateRecord; any SQL failure is rethrown, so
         * the step fails with its original cause instead of finishing with part of the schema.
         */
        @JvmField
        val migration12 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                runCatching {

                    database.execSQL("ALTER TABLE AdEvent ADD COLUMN requestId TEXT")

                    database.execSQL("CREATE TABLE IF NOT EXISTS AdPrivateRecord (id INTEGER PRIMARY KEY NOT NULL, showTimes INTEGER NOT NULL DEFAULT 0, timestamp INTEGER NOT NULL DEFAULT 0)")

                }.getOrThrow()
            }
        }

        /**
         * Rebuilds AdEvent in the version-3 layout by copying its rows into a new table, then
         * swapping that table in.
         */
        @JvmField
        val migration23 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // This is needed because the 1→2 step adds only requestId, not invokeUniqueId, so
                // an upgraded table may lack that column.
                var invokeUniqueIdEnable = false

                var cursor: Cursor? = null
                runCatching {
                    // LIMIT 0 returns the column names without reading any rows; getColumnIndex
                    // gives -1 for a name that is absent.
                    cursor = database.query("SELECT * FROM AdEvent LIMIT 0")
                    if (null != cursor && -1 != cursor!!.getColumnIndex("invokeUniqueId")) {
                        invokeUniqueIdEnable = true
                    }
                }
                // The cursor is closed outside runCatching, so it is also closed when the probe
                // query fails.
                cursor?.close()

                // Copy, drop and rename run in one transaction, so on failure AdEvent is left as
                // it was.
                database.beginTransaction()
                runCatching {

                    val temp = "ad_event_table_temp"
                    // The version, SDK and channel columns are not filled by the copy. Copied rows
                    // get 0 for the NOT NULL codes and null for the names and channel.
                    database.execSQL("CREATE TABLE $temp (" +
                            "id INTEGER PRIMARY KEY NOT NULL, " +
                            "invokeUniqueId TEXT, " +
                            "appId TEXT, " +
                            "adPos INTEGER NOT NULL, " +
                            "adRuleId INTEGER NOT NULL, " +
                            "adSource INTEGER NOT NULL, " +
                            "adId TEXT, " +
                            "eventType INTEGER NOT NULL, " +
                            "eventTime INTEGER NOT NULL, " +
                            "extra TEXT, " +
                            "reported INTEGER NOT NULL, " +
                            "app_version_name TEXT, " +
                            "app_version_code INTEGER NOT NULL DEFAULT 0, " +
                            "sdk_version_name TEXT, " +
                            "sdk_version_code INTEGER NOT NULL DEFAULT 0," +
                            "channel TEXT )")

                    // The column lists must match the old table. Naming invokeUniqueId when it is
                    // absent would make the INSERT fail.
                    if (invokeUniqueIdEnable) {
                        database.execSQL("INSERT INTO $temp (id,appId,adPos,adRuleId,adSource,adId,eventType,eventTime,extra,reported,invokeUniqueId) " +
                                "SELECT id,appId,adPos,adRuleId,adSource,adId,eventType,eventTime,extra,reported,invokeUniqueId FROM AdEvent")
                    } else {
                        database.execSQL("INSERT INTO $temp (id,appId,adPos,adRuleId,adSource,adId,eventType,eventTime,extra,reported) " +
                                "SELECT id,appId,adPos,adRuleId,adSource,adId,eventType,eventTime,extra,reported FROM AdEvent")
                    }

                    database.execSQL("DROP TABLE AdEvent")

                    database.execSQL("ALTER TABLE $temp RENAME TO AdEvent")

                    // This is reached only if every statement succeeded. An exception is swallowed
                    // by runCatching, so endTransaction rolls the work back and the step returns
                    // without an error.
                    database.setTransactionSuccessful()
                }
                database.endTransaction()

            }
        }

    }
}
