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

import com.rj.huangli.database.dao.DreamCategoryDao;
import com.rj.huangli.database.dao.DreamCategoryDaoImpl;
import com.rj.huangli.database.dao.DreamDao;
import com.rj.huangli.database.dao.DreamDaoImpl;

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
public final class DreamDatabase_Impl extends DreamDatabase {
  // Built lazily, at most once; volatile lets the unlocked read in the getters see a fully built
  // dao.
  private volatile DreamDao _dreamDao;

  private volatile DreamCategoryDao _dreamCategoryDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 1 is what RoomOpenHelper compares with the file's version. The first trailing string
    // must match the hash inserted below, or Room refuses to open the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // is_long and dream_like_id are the names DreamDaoImpl reads by. Renaming a column here
        // also means changing that lookup.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dreams` (`id` INTEGER NOT NULL, `category1` INTEGER NOT NULL, `category2` INTEGER NOT NULL, `name` TEXT, `content` TEXT, `recommend` INTEGER NOT NULL, `is_long` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `dream_like_id` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`id` INTEGER NOT NULL, `name` TEXT, `parent` INTEGER NOT NULL, `namePy` TEXT, `sequence` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room reads this row back on later opens to check that the file belongs to this schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd1e2a3f4b5c6d7e8f9a0b1c2d3e4f5a6')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // room_master_table stays; createAllTables replaces its row.
        db.execSQL("DROP TABLE IF EXISTS `dreams`");
        db.execSQL("DROP TABLE IF EXISTS `category`");
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The open handle is kept before tracker setup so both use this connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Neither table is FTS, so there are no sync triggers to drop.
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
    }, "d1e2a3f4b5c6d7e8f9a0b1c2d3e4f5a6", "6a5f4e3d2c1b0a9f8e7d6c5b4a3f2e1d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views. Only "dreams" and "category" are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "dreams", "category");
  }

  @Override
  public void clearAllTables() {
    // This throws on the main thread unless main-thread queries were allowed, and DreamDatabase
    // does allow them.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit as one unit.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `dreams`");
      _db.execSQL("DELETE FROM `category`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, even after a failed delete. VACUUM is refused inside a transaction,
      // hence the inTransaction test.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Neither dao needs a type converter.
    _typeConvertersMap.put(DreamDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(DreamCategoryDao.class, Collections.<Class<?>>emptyList());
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
  public DreamDao getDreamDao() {
    // The second null test under the lock stops two threads from each creating an impl.
    if (_dreamDao != null) {
      return _dreamDao;
    } else {
      synchronized (this) {
        if (_dreamDao == null) {
          _dreamDao = new DreamDaoImpl(this);
        }
        return _dreamDao;
      }
    }
  }

  @Override
  public DreamCategoryDao getDreamCategoryDao() {
    if (_dreamCategoryDao != null) {
      return _dreamCategoryDao;
    } else {
      synchronized (this) {
        if (_dreamCategoryDao == null) {
          _dreamCategoryDao = new DreamCategoryDaoImpl(this);
        }
        return _dreamCategoryDao;
      }
    }
  }
}
