package com.rj.huangli.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.database.dao.FestivalDao
import com.rj.huangli.database.dao.FestivalDetailDao
import com.rj.huangli.database.dao.HolidayDao
import com.rj.huangli.database.entity.FestivalDetailEntity
import com.rj.huangli.database.entity.FestivalEntity
import com.rj.huangli.database.entity.HolidayEntity

/**
 * The festival, festival-detail and holiday tables. Room's annotation processor does not run in
 * this build: [CalendarDatabase_Impl] and the dao *Impl classes are written in its generated form.
 */
@Database(entities = [FestivalEntity::class, FestivalDetailEntity::class, HolidayEntity::class], version = 1, exportSchema = false)
abstract class CalendarDatabase : RoomDatabase() {

    abstract fun getFestivalDao(): FestivalDao

    abstract fun getFestivalDetailDao(): FestivalDetailDao

    abstract fun getHolidayDao(): HolidayDao

    companion object {
        /**
         * Renaming the file starts an empty database.
         */
        private const val DATABASE_NAME = "calendar.db"

        /**
         * Volatile, so a thread that reads a non-null instance outside the lock sees it fully
         * built.
         */
        @Volatile
        private var instance: CalendarDatabase? = null

        // the loaders run at start on the main thread, as the Room queries here are small
        fun getInstance(): CalendarDatabase =
            instance ?: synchronized(this) {
                // The second check inside the lock means two racing threads build only one
                // database. Changing the entities needs a higher version and a Migration, or Room
                // fails to open the old file.
                instance ?: Room.databaseBuilder(CalendarApplication.getAppContext(), CalendarDatabase::class.java, DATABASE_NAME)
                    .allowMainThreadQueries()
                    .build().also { instance = it }
            }
    }
}
