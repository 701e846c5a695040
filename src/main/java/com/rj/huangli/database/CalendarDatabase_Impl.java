package com.rj.huangli.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.rj.huangli.database.dao.FestivalDao;
import com.rj.huangli.database.dao.FestivalDaoImpl;
import com.rj.huangli.database.dao.FestivalDetailDao;
import com.rj.huangli.database.dao.FestivalDetailDaoImpl;
import com.rj.huangli.database.dao.HolidayDao;
import com.rj.huangli.database.dao.HolidayDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Written by hand in the form Room's annotation processor generates (it does not run here). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CalendarDatabase_Impl extends CalendarDatabase {
  // Each dao is built at most once, on first use. volatile lets the unlocked fast path in the
  // getters see a fully built instance.
  private volatile FestivalDao _festivalDao;

  private volatile FestivalDetailDao _festivalDetailDao;

  private volatile HolidayDao _holidayDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) is the schema version that RoomOpenHelper compares with the file's own version
    // to choose create, migrate or rebuild. The first trailing string must equal the hash written
    // in createAllTables, or reopening an existing file fails Room's identity check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so a column change here
        // reaches only newly created files.
        db.execSQL("CREATE TABLE IF NOT EXISTS `festival` (`festivalId` INTEGER NOT NULL, `month` INTEGER NOT NULL, `day` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `name` TEXT, `shortName` TEXT, `startYear` INTEGER NOT NULL, `endYear` INTEGER NOT NULL, `dateType` INTEGER NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`festivalId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `festival_detail` (`festivalId` INTEGER NOT NULL, `name` TEXT, `showDate` TEXT, `detailJsonStr` TEXT, PRIMARY KEY(`festivalId`))");
        // The key is only the AUTOINCREMENT id, so nothing stops two rows for the same year, month
        // and day.
        db.execSQL("CREATE TABLE IF NOT EXISTS `holiday` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `year` INTEGER NOT NULL, `month` INTEGER NOT NULL, `day` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is where RoomOpenHelper reads the identity hash back on every later open.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c0a1d2e3f4051627384950a1b2c3d4e5')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // room_master_table is not dropped; createAllTables overwrites its row afterwards.
        db.execSQL("DROP TABLE IF EXISTS `festival`");
        db.execSQL("DROP TABLE IF EXISTS `festival_detail`");
        db.execSQL("DROP TABLE IF EXISTS `holiday`");
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The handle is stored before the tracker is set up, so the tracker runs on the same
        // connection that queries use.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // No table here is FTS, so no room_fts_content_sync_ triggers exist and this finds nothing
        // to drop.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c0a1d2e3f4051627384950a1b2c3d4e5", "5e4d3c2b1a0594837261504f3e2d1c0a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views. Observers fire only for the three tables named below, so
    // a new table must be listed there too.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "festival", "festival_detail", "holiday");
  }

  @Override
  public void clearAllTables() {
    // Room's check: this throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `festival`");
      _db.execSQL("DELETE FROM `festival_detail`");
      _db.execSQL("DELETE FROM `holiday`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This step and VACUUM run even if a delete threw. VACUUM cannot run inside a transaction,
      // so it is skipped while an outer transaction is still open on this thread.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Every dao maps to an empty list because none of them needs a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FestivalDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(FestivalDetailDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(HolidayDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public FestivalDao getFestivalDao() {
    // Double-checked locking: the second null test under the lock keeps two threads from each
    // building an impl.
    if (_festivalDao != null) {
      return _festivalDao;
    } else {
      synchronized (this) {
        if (_festivalDao == null) {
          _festivalDao = new FestivalDaoImpl(this);
        }
        return _festivalDao;
      }
    }
  }

  @Override
  public FestivalDetailDao getFestivalDetailDao() {
    if (_festivalDetailDao != null) {
      return _festivalDetailDao;
    } else {
      synchronized (this) {
        if (_festivalDetailDao == null) {
          _festivalDetailDao = new FestivalDetailDaoImpl(this);
        }
        return _festivalDetailDao;
      }
    }
  }

  @Override
  public HolidayDao getHolidayDao() {
    if (_holidayDao != null) {
      return _holidayDao;
    } else {
      synchronized (this) {
        if (_holidayDao == null) {
          _holidayDao = new HolidayDaoImpl(this);
        }
        return _holidayDao;
      }
    }
  }
}
