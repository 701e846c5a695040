/*
 * Stores and reads AdEvent rows through a Room database using hand-written SQL. The constructor
 * prepares three statements against the AdEvent table: an insert-or-replace, a delete by id and an
 * update by id, each with its own bind routine that writes columns in a fixed slot order.
 * insertEvent runs the insert inside a transaction, while getUnreported and getAll run read
 * queries that turn every returned row into a new AdEvent through the same column-by-column
 * mapping. The reported flag is stored as 1 or 0 and read back as true for any non-zero value.
 */
package app.db.report;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rj.adsdk.database.report.AdEvent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReportDaoImpl implements ReportDao {
  // Shared by the three adapters and both read queries; transactions begin and end on this
  // instance.
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<AdEvent> __insertionAdapterOfAdEvent;

  public final EntityDeletionOrUpdateAdapter<AdEvent> __deletionAdapterOfAdEvent;

  // Held in the same adapter type as deletion; the SQL from createQuery decides that this one
  // updates.
  public final EntityDeletionOrUpdateAdapter<AdEvent> __updateAdapterOfAdEvent;

  public ReportDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdEvent = new EntityInsertionAdapter<AdEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so no literal zero key is written. Java getters
        // map to differently named columns, e.g. getAppVerName to app_version_name, so this column
        // list, the bind slots below and the cursor lookups must change together.
        return "INSERT OR REPLACE INTO `AdEvent` (`id`,`invokeUniqueId`,`appId`,`adPos`,`adRuleId`,`adSource`,`adId`,`eventType`,`eventTime`,`extra`,`reported`,`app_version_name`,`app_version_code`,`sdk_version_name`,`sdk_version_code`,`channel`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdEvent value) {
        // Slots are 1-based and follow the column list; slot 1 is the id that nullif wraps.
        stmt.bindLong(1, value.getId());
        // Nullable strings bind NULL explicitly when the getter returns null.
        if (value.getInvokeUniqueId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getInvokeUniqueId());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAppId());
        }
        stmt.bindLong(4, value.getAdPos());
        stmt.bindLong(5, value.getAdRuleId());
        stmt.bindLong(6, value.getAdSource());
        if (value.getAdId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAdId());
        }
        stmt.bindLong(8, value.getEventType());
        stmt.bindLong(9, value.getEventTime());
        if (value.getExtra() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExtra());
        }
        // The boolean is stored as an integer: true binds 1 and false binds 0, which is what the
        // reported = 0 filter in getUnreported relies on.
        final int _tmp;
        _tmp = value.getReported() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (value.getAppVerName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAppVerName());
        }
        // Version codes are ints bound as longs, with no null handling.
        stmt.bindLong(13, value.getAppVerCode());
        if (value.getSdkVerName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSdkVerName());
        }
        stmt.bindLong(15, value.getSdkVerCode());
        if (value.getChannel() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getChannel());
        }
      }
    };
    // Deletion matches on id alone; the other fields are ignored.
    this.__deletionAdapterOfAdEvent = new EntityDeletionOrUpdateAdapter<AdEvent>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AdEvent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdEvent value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAdEvent = new EntityDeletionOrUpdateAdapter<AdEvent>(__db) {
      @Override
      public String createQuery() {
        // Rewrites all sixteen columns of the row whose id matches, using seventeen parameters;
        // with OR ABORT a constraint failure stops the statement and undoes its changes.
        return "UPDATE OR ABORT `AdEvent` SET `id` = ?,`invokeUniqueId` = ?,`appId` = ?,`adPos` = ?,`adRuleId` = ?,`adSource` = ?,`adId` = ?,`eventType` = ?,`eventTime` = ?,`extra` = ?,`reported` = ?,`app_version_name` = ?,`app_version_code` = ?,`sdk_version_name` = ?,`sdk_version_code` = ?,`channel` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdEvent value) {
        // Slots 1 to 16 repeat the insert binding without nullif, and slot 17 feeds the WHERE
        // clause; both take getId, so for id 7 the row is written as id = 7 where id = 7 and the
        // key itself never moves.
        stmt.bindLong(1, value.getId());
        if (value.getInvokeUniqueId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getInvokeUniqueId());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAppId());
        }
        stmt.bindLong(4, value.getAdPos());
        stmt.bindLong(5, value.getAdRuleId());
        stmt.bindLong(6, value.getAdSource());
        if (value.getAdId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAdId());
        }
        stmt.bindLong(8, value.getEventType());
        stmt.bindLong(9, value.getEventTime());
        if (value.getExtra() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExtra());
        }
        // Same 1/0 encoding of reported as the insert.
        final int _tmp;
        _tmp = value.getReported() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (value.getAppVerName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAppVerName());
        }
        stmt.bindLong(13, value.getAppVerCode());
        if (value.getSdkVerName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSdkVerName());
        }
        stmt.bindLong(15, value.getSdkVerCode());
        if (value.getChannel() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getChannel());
        }
        // WHERE `id` = ?
        stmt.bindLong(17, value.getId());
      }
    };
  }

  // The insert runs in its own transaction and returns the rowid from insertAndReturnId; if it
  // throws, setTransactionSuccessful is skipped and endTransaction rolls back.
  public long insertEvent(final AdEvent event) {
    // Fails before any work if a suspending transaction is in progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAdEvent.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AdEvent> getUnreported() {
    // Matches only rows whose reported column is exactly 0, i.e. events stored with reported
    // false.
    final String sql = "SELECT * FROM AdEvent WHERE reported = 0";
    // No arguments to bind; the query comes from a pool and is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs with no cancellation signal; false leaves the cursor uncopied.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, so mapping does not depend on SELECT * column order; a
      // missing column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfInvokeUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "invokeUniqueId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfAdPos = CursorUtil.getColumnIndexOrThrow(_cursor, "adPos");
      final int _cursorIndexOfAdRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "adRuleId");
      final int _cursorIndexOfAdSource = CursorUtil.getColumnIndexOrThrow(_cursor, "adSource");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfReported = CursorUtil.getColumnIndexOrThrow(_cursor, "reported");
      final int _cursorIndexOfAppVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version_name");
      final int _cursorIndexOfAppVerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version_code");
      final int _cursorIndexOfSdkVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_version_name");
      final int _cursorIndexOfSdkVerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_version_code");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      // Pre-sized to the row count; with no matching rows the method returns an empty list, not
      // null.
      final List<AdEvent> _result = new ArrayList<AdEvent>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once.
      while(_cursor.moveToNext()) {
        final AdEvent _item;
        _item = new AdEvent();
        final int _tmpId;
        // The id is read back as an int.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpInvokeUniqueId;
        _tmpInvokeUniqueId = _cursor.getString(_cursorIndexOfInvokeUniqueId);
        _item.setInvokeUniqueId(_tmpInvokeUniqueId);
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final int _tmpAdPos;
        _tmpAdPos = _cursor.getInt(_cursorIndexOfAdPos);
        _item.setAdPos(_tmpAdPos);
        final int _tmpAdRuleId;
        _tmpAdRuleId = _cursor.getInt(_cursorIndexOfAdRuleId);
        _item.setAdRuleId(_tmpAdRuleId);
        final int _tmpAdSource;
        _tmpAdSource = _cursor.getInt(_cursorIndexOfAdSource);
        _item.setAdSource(_tmpAdSource);
        final String _tmpAdId;
        _tmpAdId = _cursor.getString(_cursorIndexOfAdId);
        _item.setAdId(_tmpAdId);
        final int _tmpEventType;
        _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
        _item.setEventType(_tmpEventType);
        final long _tmpEventTime;
        _tmpEventTime = _cursor.getLong(_cursorIndexOfEventTime);
        _item.setEventTime(_tmpEventTime);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        // Any non-zero stored value counts as reported: 1 reads as true, 0 as false, and a stored
        // 2 would also read as true.
        final boolean _tmpReported;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfReported);
        _tmpReported = _tmp != 0;
        _item.setReported(_tmpReported);
        // Column names here must match the snake_case names used when binding.
        final String _tmpAppVerName;
        _tmpAppVerName = _cursor.getString(_cursorIndexOfAppVerName);
        _item.setAppVerName(_tmpAppVerName);
        final int _tmpAppVerCode;
        _tmpAppVerCode = _cursor.getInt(_cursorIndexOfAppVerCode);
        _item.setAppVerCode(_tmpAppVerCode);
        final String _tmpSdkVerName;
        _tmpSdkVerName = _cursor.getString(_cursorIndexOfSdkVerName);
        _item.setSdkVerName(_tmpSdkVerName);
        final int _tmpSdkVerCode;
        _tmpSdkVerCode = _cursor.getInt(_cursorIndexOfSdkVerCode);
        _item.setSdkVerCode(_tmpSdkVerCode);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        _item.setChannel(_tmpChannel);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled statement are released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  public List<AdEvent> getAll() {
    // Same mapping as getUnreported but with no WHERE clause, so reported and unreported events
    // both come back; without ORDER BY the row order is not guaranteed.
    final String sql = "SELECT * FROM AdEvent";
    // No arguments to bind; the pooled query is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
    // Fails if a suspending transaction is in progress.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfInvokeUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "invokeUniqueId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfAdPos = CursorUtil.getColumnIndexOrThrow(_cursor, "adPos");
      final int _cursorIndexOfAdRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "adRuleId");
      final int _cursorIndexOfAdSource = CursorUtil.getColumnIndexOrThrow(_cursor, "adSource");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfReported = CursorUtil.getColumnIndexOrThrow(_cursor, "reported");
      final int _cursorIndexOfAppVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version_name");
      final int _cursorIndexOfAppVerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version_code");
      final int _cursorIndexOfSdkVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_version_name");
      final int _cursorIndexOfSdkVerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_version_code");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      // An empty table yields an empty list, never null.
      final List<AdEvent> _result = new ArrayList<AdEvent>(_cursor.getCount());
      // Each row becomes a new AdEvent built field by field.
      while(_cursor.moveToNext()) {
        final AdEvent _item;
        _item = new AdEvent();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpInvokeUniqueId;
        _tmpInvokeUniqueId = _cursor.getString(_cursorIndexOfInvokeUniqueId);
        _item.setInvokeUniqueId(_tmpInvokeUniqueId);
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final int _tmpAdPos;
        _tmpAdPos = _cursor.getInt(_cursorIndexOfAdPos);
        _item.setAdPos(_tmpAdPos);
        final int _tmpAdRuleId;
        _tmpAdRuleId = _cursor.getInt(_cursorIndexOfAdRuleId);
        _item.setAdRuleId(_tmpAdRuleId);
        final int _tmpAdSource;
        _tmpAdSource = _cursor.getInt(_cursorIndexOfAdSource);
        _item.setAdSource(_tmpAdSource);
        final String _tmpAdId;
        _tmpAdId = _cursor.getString(_cursorIndexOfAdId);
        _item.setAdId(_tmpAdId);
        final int _tmpEventType;
        _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
        _item.setEventType(_tmpEventType);
        final long _tmpEventTime;
        _tmpEventTime = _cursor.getLong(_cursorIndexOfEventTime);
        _item.setEventTime(_tmpEventTime);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final boolean _tmpReported;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfReported);
        // Non-zero means reported, matching the 1/0 encoding used on insert and update.
        _tmpReported = _tmp != 0;
        _item.setReported(_tmpReported);
        final String _tmpAppVerName;
        _tmpAppVerName = _cursor.getString(_cursorIndexOfAppVerName);
        _item.setAppVerName(_tmpAppVerName);
        final int _tmpAppVerCode;
        _tmpAppVerCode = _cursor.getInt(_cursorIndexOfAppVerCode);
        _item.setAppVerCode(_tmpAppVerCode);
        final String _tmpSdkVerName;
        _tmpSdkVerName = _cursor.getString(_cursorIndexOfSdkVerName);
        _item.setSdkVerName(_tmpSdkVerName);
        final int _tmpSdkVerCode;
        _tmpSdkVerCode = _cursor.getInt(_cursorIndexOfSdkVerCode);
        _item.setSdkVerCode(_tmpSdkVerCode);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        _item.setChannel(_tmpChannel);
        _result.add(_item);
      }
      // The caller owns the returned list; the cursor is closed before the method exits.
      return _result;
    } finally {
      // Runs whether mapping succeeded or threw, so the cursor never stays open and the statement
      // goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
