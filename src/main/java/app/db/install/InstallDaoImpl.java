/*
 * Implements the install-event operations on a Room database with hand-written SQL against the
 * AdInstall table. The constructor prepares an insert-or-replace adapter and a delete-by-id
 * adapter, both tied to the given database. insertInstallEvent and delete run their adapter inside
 * a transaction, while findByPackageName binds one argument, runs a query and maps the first
 * matching row back into a new AdInstallEvent. All three methods call
 * assertNotSuspendingTransaction before touching the database.
 */
package app.db.install;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rj.adsdk.database.install.AdInstallEvent;

public final class InstallDaoImpl implements InstallDao {
  /**
   * Shared by both adapters and the lookup query; transactions begin and end on this instance.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<AdInstallEvent> __insertionAdapterOfAdInstallEvent;

  public final EntityDeletionOrUpdateAdapter<AdInstallEvent> __deletionAdapterOfAdInstallEvent;

  public InstallDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdInstallEvent = new EntityInsertionAdapter<AdInstallEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL instead of an id of 0, so a zero id is never written as a
        // literal key; with OR REPLACE, a row that conflicts on a unique column, such as an
        // existing key 12 when id is 12, is replaced rather than raising an error.
        return "INSERT OR REPLACE INTO `AdInstall` (`id`,`packageName`,`appId`,`adPos`,`adSource`,`adId`,`reportUrls`,`timestamp`,`statisticEvent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdInstallEvent value) {
        // Slots are 1-based and must follow the column order of the INSERT above; slot 1 is the id
        // that nullif wraps.
        stmt.bindLong(1, value.getId());
        // Each nullable string column gets an explicit bindNull when its getter returns null,
        // instead of passing the null to bindString.
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAppId());
        }
        // Numeric columns are bound directly, with no null handling.
        stmt.bindLong(4, value.getAdPos());
        stmt.bindLong(5, value.getAdSource());
        if (value.getAdId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAdId());
        }
        if (value.getReportUrls() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getReportUrls());
        }
        stmt.bindLong(8, value.getTimestamp());
        if (value.getStatisticEvent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStatisticEvent());
        }
      }
    };
    // Deletion matches on id alone; the other fields of the event are ignored, and an id that
    // matches no row deletes nothing.
    this.__deletionAdapterOfAdInstallEvent = new EntityDeletionOrUpdateAdapter<AdInstallEvent>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AdInstall` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdInstallEvent value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  /**
   * The insert runs in its own transaction; insertAndReturnId gives back the rowid of the written
   * row.
   */
  public long insertInstallEvent(final AdInstallEvent event) {
    // Fails before any work if a suspending transaction is in progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAdInstallEvent.insertAndReturnId(event);
      // Marking success is what lets endTransaction commit; if the insert throws, this line is
      // skipped and the finally block rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(AdInstallEvent adInvoke) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the id, runs the DELETE and discards the affected-row count.
      __deletionAdapterOfAdInstallEvent.handle(adInvoke);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the first row whose packageName equals the argument, or null when none matches.
   */
  public AdInstallEvent findByPackageName(String packageName) {
    final String sql = "SELECT * FROM AdInstall WHERE packageName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and since packageName = NULL is never true in SQL, the query
    // then finds no row and the method returns null.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal; false leaves the cursor uncopied.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, so mapping does not depend on the column order
      // of SELECT *; a missing column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfAdPos = CursorUtil.getColumnIndexOrThrow(_cursor, "adPos");
      final int _cursorIndexOfAdSource = CursorUtil.getColumnIndexOrThrow(_cursor, "adSource");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
      final int _cursorIndexOfReportUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "reportUrls");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfStatisticEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "statisticEvent");
      final AdInstallEvent _result;
      // Only the first row is mapped; any further rows with the same package name are ignored.
      if(_cursor.moveToFirst()) {
        _result = new AdInstallEvent();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.setPackageName(_tmpPackageName);
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        _result.setAppId(_tmpAppId);
        final int _tmpAdPos;
        _tmpAdPos = _cursor.getInt(_cursorIndexOfAdPos);
        _result.setAdPos(_tmpAdPos);
        final int _tmpAdSource;
        _tmpAdSource = _cursor.getInt(_cursorIndexOfAdSource);
        _result.setAdSource(_tmpAdSource);
        final String _tmpAdId;
        _tmpAdId = _cursor.getString(_cursorIndexOfAdId);
        _result.setAdId(_tmpAdId);
        final String _tmpReportUrls;
        _tmpReportUrls = _cursor.getString(_cursorIndexOfReportUrls);
        _result.setReportUrls(_tmpReportUrls);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final String _tmpStatisticEvent;
        _tmpStatisticEvent = _cursor.getString(_cursorIndexOfStatisticEvent);
        _result.setStatisticEvent(_tmpStatisticEvent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement happen even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
