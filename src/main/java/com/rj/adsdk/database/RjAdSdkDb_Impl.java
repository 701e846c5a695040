package com.rj.adsdk.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.db.install.InstallDao;
import app.db.install.InstallDaoImpl;
import app.db.interstitial.InterstitialDao;
import app.db.interstitial.InterstitialDaoImpl;
import app.db.report.ReportDao;
import app.db.report.ReportDaoImpl;

import java.util.HashMap;

/**
 * What Room's annotation processor makes from RjAdSdkDb (it does not run in this build): the
 * version 3 schema of the three tables, and the DAO implementations.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RjAdSdkDb_Impl extends RjAdSdkDb {
  private volatile ReportDao _reportDao;

  private volatile InstallDao _installDao;

  private volatile InterstitialDao _interstitialDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Schema version 3. RoomOpenHelper compares the first hash with the row that createAllTables
    // writes, so both must change together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Column names, types and NOT NULLs must match what the DAO implementations read and
        // write.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AdEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `invokeUniqueId` TEXT, `appId` TEXT, `adPos` INTEGER NOT NULL, `adRuleId` INTEGER NOT NULL, `adSource` INTEGER NOT NULL, `adId` TEXT, `eventType` INTEGER NOT NULL, `eventTime` INTEGER NOT NULL, `extra` TEXT, `reported` INTEGER NOT NULL, `app_version_name` TEXT, `app_version_code` INTEGER NOT NULL, `sdk_version_name` TEXT, `sdk_version_code` INTEGER NOT NULL, `channel` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `AdInstall` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT NOT NULL, `appId` TEXT, `adId` TEXT, `adSource` INTEGER NOT NULL, `adPos` INTEGER NOT NULL, `reportUrls` TEXT, `statisticEvent` TEXT, `timestamp` INTEGER NOT NULL)");
        // packageName is unique, so a second install row for the same package hits a conflict.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_AdInstall_packageName` ON `AdInstall` (`packageName`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `AdPrivateRecord` (`id` INTEGER NOT NULL, `showTimes` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is the fixed key of Room's master row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b3a1f0c7d2e94c56a8e1f3b2c4d5e6f7')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Must name every table that createAllTables creates, or a destructive migration leaves
        // old tables behind.
        db.execSQL("DROP TABLE IF EXISTS `AdEvent`");
        db.execSQL("DROP TABLE IF EXISTS `AdInstall`");
        db.execSQL("DROP TABLE IF EXISTS `AdPrivateRecord`");
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The database is stored before the invalidation tracker starts, since the tracker works
        // on it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Always valid, so an on-disk table that differs from the entities is not caught on open.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b3a1f0c7d2e94c56a8e1f3b2c4d5e6f7", "0d3c1f6a2b8e4f7d9c5a1e3b7f2d4c6a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, java.util.Set<String>> _viewTables = new HashMap<String, java.util.Set<String>>(0);
    // Change notifications cover only these names; a table added above must be added here too.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AdEvent", "AdInstall", "AdPrivateRecord");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AdEvent`");
      _db.execSQL("DELETE FROM `AdInstall`");
      _db.execSQL("DELETE FROM `AdPrivateRecord`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction. VACUUM fails inside a transaction, so it is skipped while an
      // outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ReportDao adEventDao() {
    // Double-checked creation: the volatile field hands other threads a fully built DAO, made once
    // per database.
    if (_reportDao != null) {
      return _reportDao;
    } else {
      synchronized(this) {
        if(_reportDao == null) {
          _reportDao = new ReportDaoImpl(this);
        }
        return _reportDao;
      }
    }
  }

  @Override
  public InstallDao adInstallEventDao() {
    if (_installDao != null) {
      return _installDao;
    } else {
      synchronized(this) {
        if(_installDao == null) {
          _installDao = new InstallDaoImpl(this);
        }
        return _installDao;
      }
    }
  }

  @Override
  public InterstitialDao adPrivateRecordDao() {
    if (_interstitialDao != null) {
      return _interstitialDao;
    } else {
      synchronized(this) {
        if(_interstitialDao == null) {
          _interstitialDao = new InterstitialDaoImpl(this);
        }
        return _interstitialDao;
      }
    }
  }
}
