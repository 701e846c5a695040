package com.rj.huangli.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.database.dao.DreamCategoryDao
import com.rj.huangli.database.dao.DreamDao
import com.rj.huangli.database.entity.DreamCategoryEntity
import com.rj.huangli.database.entity.DreamEntity

/**
 * Room over dream.db, the file DreamDatabaseManager unpacks from assets/dreamDB.zip or a download.
 * Room's annotation processor does not run in this build: [DreamDatabase_Impl] and the dao *Impl
 * classes are written in its generated form.
 */
@Database(entities = [DreamEntity::class, DreamCategoryEntity::class], version = 1, exportSchema = false)
abstract class DreamDatabase : RoomDatabase() {

    abstract fun getDreamDao(): DreamDao

    abstract fun getDreamCategoryDao(): DreamCategoryDao

    companion object {
        private const val DATABASE_NAME = "dream.db"

        @Volatile
        private var instance: DreamDatabase? = null

        /**
         * The instance is built once on the application context. allowMainThreadQueries lets dao
         * calls, and clearAllTables' thread check, pass on the UI thread.
         */
        fun getInstance(): DreamDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(CalendarApplication.getAppContext(), DreamDatabase::class.java, DATABASE_NAME)
                    .allowMainThreadQueries()
                    .build().also { instance = it }
            }
    }
}
