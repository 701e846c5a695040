/*
 * Keeps per-day holiday rows (year, month, day, status) in the holiday table through Room. Inserts
 * go through an adapter that lets the database assign the id when the entity's id is 0.
 * Whole-table and year-scoped deletes use pooled statements, each run in its own transaction.
 * queryAll rebuilds each row through HolidayEntity's five-argument constructor. As in the other
 * DAO, writes commit only when the statement completes, and cursors and pooled statements are
 * released in finally.
 */
package com.rj.huangli.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rj.huangli.database.entity.HolidayEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HolidayDaoImpl implements HolidayDao {
  private final RoomDatabase __db;

  // Binds all five columns as longs; this entity has no nullable field, so no bindNull path
  // exists.
  private final EntityInsertionAdapter<HolidayEntity> __insertionAdapterOfHolidayEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByYear;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public HolidayDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHolidayEntity = new EntityInsertionAdapter<HolidayEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database picks the id; any non-zero id is
        // stored as given, e.g. id 0 gets a generated id and id 7 stays 7. OR ABORT makes a
        // conflicting row throw, and inside insert's transaction that rolls back the whole batch.
        return "INSERT OR ABORT INTO `holiday` (`id`,`year`,`month`,`day`,`status`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HolidayEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getYear());
        stmt.bindLong(3, value.getMonth());
        stmt.bindLong(4, value.getDay());
        stmt.bindLong(5, value.getStatus());
      }
    };
    this.__preparedStmtOfDeleteByYear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM holiday WHERE year = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM holiday";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<HolidayEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted atomically; an empty list commits a transaction that changes
      // nothing.
      __insertionAdapterOfHolidayEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByYear(final int year) {
    __db.assertNotSuspendingTransaction();
    // The year is bound after acquiring the pooled statement and before the transaction begins.
    // Only rows whose year column equals the argument are removed.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByYear.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, year);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after endTransaction, whether or not the delete succeeded.
      __preparedStmtOfDeleteByYear.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The same acquire, transaction and release pattern as deleteByYear, but with no argument and
    // every row removed.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<HolidayEntity> queryAll() {
    final String _sql = "SELECT * FROM holiday";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // Presized from the row count; an empty table returns an empty list.
      final List<HolidayEntity> _result = new ArrayList<HolidayEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HolidayEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpYear;
        _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        final int _tmpMonth;
        _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
        final int _tmpDay;
        _tmpDay = _cursor.getInt(_cursorIndexOfDay);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        // Built through the constructor, not setters, so the column order here must match
        // HolidayEntity's parameter order: id, year, month, day, status.
        _item = new HolidayEntity(_tmpId,_tmpYear,_tmpMonth,_tmpDay,_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
