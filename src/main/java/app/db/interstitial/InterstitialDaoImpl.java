/*
 * Implements the id lookup for AdPrivateRecord rows on a Room database, mapping the id, showTimes
 * and timestamp columns of the first matching row onto a new object. The constructor also prepares
 * an insert-or-replace statement for the same three columns.
 */
package app.db.interstitial;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rj.adsdk.database.interstitial.AdPrivateRecord;

public final class InterstitialDaoImpl implements InterstitialDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<AdPrivateRecord> __insertionAdapterOfAdPrivateRecord;

  public InterstitialDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdPrivateRecord = new EntityInsertionAdapter<AdPrivateRecord>(__db) {
      @Override
      public String createQuery() {
        // The id is bound as given, without nullif, so an id of 0 is written as key 0, and OR
        // REPLACE overwrites a row that conflicts on a unique column.
        return "INSERT OR REPLACE INTO `AdPrivateRecord` (`id`,`showTimes`,`timestamp`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdPrivateRecord value) {
        // Slot order matches the column list: id, showTimes, timestamp.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getShowTimes());
        stmt.bindLong(3, value.getTimestamp());
      }
    };
  }

  public AdPrivateRecord findById(int id) {
    final String sql = "SELECT * FROM AdPrivateRecord WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    // The int id widens to a long for binding.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "showTimes");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final AdPrivateRecord _result;
      // With no matching row the result is null; otherwise only the first row is mapped.
      if(_cursor.moveToFirst()) {
        _result = new AdPrivateRecord();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpShowTimes;
        _tmpShowTimes = _cursor.getInt(_cursorIndexOfShowTimes);
        _result.setShowTimes(_tmpShowTimes);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and pooled statement are released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
