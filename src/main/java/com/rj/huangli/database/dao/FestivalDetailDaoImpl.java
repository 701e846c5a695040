/*
 * Stores and reads festival detail rows in the festival_detail table through Room. The constructor
 * builds an insert adapter and a reusable delete-all statement. insert and deleteAll each run in a
 * transaction that commits only if the statement finishes without throwing. queryAll and queryById
 * read through a cursor and copy each row, column by column, into a FestivalDetailEntity. Every
 * method asserts it is not inside a suspending transaction before it touches the database, and the
 * query methods free their cursor and pooled statement in finally even when mapping throws.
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

import com.rj.huangli.database.entity.FestivalDetailEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FestivalDetailDaoImpl implements FestivalDetailDao {
  private final RoomDatabase __db;

  // Built once per DAO; bind fills the four placeholders in the same order as the column list of
  // the INSERT.
  private final EntityInsertionAdapter<FestivalDetailEntity> __insertionAdapterOfFestivalDetailEntity;

  // Pooled statement shared by repeated deleteAll calls; each acquire must be matched by a
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FestivalDetailDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFestivalDetailEntity = new EntityInsertionAdapter<FestivalDetailEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an entity that collides with an existing row on a unique key overwrites
        // that row instead of failing, so saving the same list twice leaves one copy of each row.
        return "INSERT OR REPLACE INTO `festival_detail` (`festivalId`,`name`,`showDate`,`detailJsonStr`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FestivalDetailEntity value) {
        // festivalId is a primitive and is never bound as NULL; the string columns below bind NULL
        // explicitly because bindString rejects a null value.
        stmt.bindLong(1, value.getFestivalId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getShowDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getShowDate());
        }
        if (value.getDetailJsonStr() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDetailJsonStr());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM festival_detail";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<FestivalDetailEntity> list) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list, so the batch is atomic: if any row throws,
    // endTransaction runs without setTransactionSuccessful and every row written so far rolls
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFestivalDetailEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the pool even when the delete throws.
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
  public List<FestivalDetailEntity> queryAll() {
    final String _sql = "SELECT * FROM festival_detail";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory, and null means no cancellation signal,
    // so rows are read straight from the live cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. This makes the mapping
      // independent of the column order of SELECT *, and it throws if a column is missing.
      final int _cursorIndexOfFestivalId = CursorUtil.getColumnIndexOrThrow(_cursor, "festivalId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfShowDate = CursorUtil.getColumnIndexOrThrow(_cursor, "showDate");
      final int _cursorIndexOfDetailJsonStr = CursorUtil.getColumnIndexOrThrow(_cursor, "detailJsonStr");
      // Presized from the row count; an empty table yields an empty list, never null.
      final List<FestivalDetailEntity> _result = new ArrayList<FestivalDetailEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FestivalDetailEntity _item;
        _item = new FestivalDetailEntity();
        final int _tmpFestivalId;
        _tmpFestivalId = _cursor.getInt(_cursorIndexOfFestivalId);
        _item.setFestivalId(_tmpFestivalId);
        final String _tmpName;
        // getString returns null for a NULL column, and the setter receives that null unchanged.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpShowDate;
        _tmpShowDate = _cursor.getString(_cursorIndexOfShowDate);
        _item.setShowDate(_tmpShowDate);
        final String _tmpDetailJsonStr;
        _tmpDetailJsonStr = _cursor.getString(_cursorIndexOfDetailJsonStr);
        _item.setDetailJsonStr(_tmpDetailJsonStr);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FestivalDetailEntity queryById(final int id) {
    final String _sql = "SELECT * FROM festival_detail WHERE festivalId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFestivalId = CursorUtil.getColumnIndexOrThrow(_cursor, "festivalId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfShowDate = CursorUtil.getColumnIndexOrThrow(_cursor, "showDate");
      final int _cursorIndexOfDetailJsonStr = CursorUtil.getColumnIndexOrThrow(_cursor, "detailJsonStr");
      final FestivalDetailEntity _result;
      // Only the first matching row is mapped; when no row has this festivalId the method returns
      // null instead of throwing.
      if (_cursor.moveToFirst()) {
        _result = new FestivalDetailEntity();
        final int _tmpFestivalId;
        _tmpFestivalId = _cursor.getInt(_cursorIndexOfFestivalId);
        _result.setFestivalId(_tmpFestivalId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpShowDate;
        _tmpShowDate = _cursor.getString(_cursorIndexOfShowDate);
        _result.setShowDate(_tmpShowDate);
        final String _tmpDetailJsonStr;
        _tmpDetailJsonStr = _cursor.getString(_cursorIndexOfDetailJsonStr);
        _result.setDetailJsonStr(_tmpDetailJsonStr);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released on both paths, including when a column lookup
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
