/*
 * Stores and reads festival rows in a `festival` table through a Room database, mapping each row
 * to and from a FestivalEntity field by field. Writes run inside a database transaction, so a
 * batch either commits as a whole or rolls back when any statement throws. Each read binds its
 * arguments to a pooled query, walks the cursor once to build entities, and in a finally block
 * closes the cursor before releasing the query back to the pool. The date queries use dateType 0
 * for rows matched against the solar arguments and dateType 1 for rows matched against the lunar
 * ones.
 */
package com.rj.huangli.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rj.huangli.database.entity.FestivalEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method first calls assertNotSuspendingTransaction, so calls must come from a thread
 * that is not inside a suspending Room transaction on this database.
 */
public final class FestivalDaoImpl implements FestivalDao {
  /**
   * Shared by every adapter and statement below; it supplies transactions and compiled statements.
   */
  private final RoomDatabase __db;

  /**
   * Binds all ten columns in the same order as the column list in its INSERT text; the two must be
   * changed together.
   */
  private final EntityInsertionAdapter<FestivalEntity> __insertionAdapterOfFestivalEntity;

  /**
   * Binds the ten SET columns plus an eleventh WHERE argument, so its bind method has one more
   * index than the insertion adapter.
   */
  private final EntityDeletionOrUpdateAdapter<FestivalEntity> __updateAdapterOfFestivalEntity;

  /**
   * Compiled once and reused between calls; each use must pair acquire with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteExceptType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Each adapter and shared statement is bound to the given database here, so the instance is only
   * valid for that database.
   */
  public FestivalDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFestivalEntity = new EntityInsertionAdapter<FestivalEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that breaks a uniqueness constraint is deleted and the new one
        // written, instead of the whole insert failing.
        return "INSERT OR REPLACE INTO `festival` (`festivalId`,`month`,`day`,`priority`,`name`,`shortName`,`startYear`,`endYear`,`dateType`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final FestivalEntity value) {
        // Indexes start at 1, matching the first placeholder in the INSERT text.
        statement.bindLong(1, value.getFestivalId());
        statement.bindLong(2, value.getMonth());
        statement.bindLong(3, value.getDay());
        statement.bindLong(4, value.getPriority());
        // Name and shortName are the only fields that may be null; they are bound as SQL NULL,
        // while the integer fields always get a value.
        if (value.getName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getName());
        }
        if (value.getShortName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getShortName());
        }
        statement.bindLong(7, value.getStartYear());
        statement.bindLong(8, value.getEndYear());
        statement.bindLong(9, value.getDateType());
        statement.bindLong(10, value.getType());
      }
    };
    this.__updateAdapterOfFestivalEntity = new EntityDeletionOrUpdateAdapter<FestivalEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw; since update then never reaches
        // setTransactionSuccessful, rows already changed in the same batch roll back.
        return "UPDATE OR ABORT `festival` SET `festivalId` = ?,`month` = ?,`day` = ?,`priority` = ?,`name` = ?,`shortName` = ?,`startYear` = ?,`endYear` = ?,`dateType` = ?,`type` = ? WHERE `festivalId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final FestivalEntity value) {
        statement.bindLong(1, value.getFestivalId());
        statement.bindLong(2, value.getMonth());
        statement.bindLong(3, value.getDay());
        statement.bindLong(4, value.getPriority());
        if (value.getName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getName());
        }
        if (value.getShortName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getShortName());
        }
        statement.bindLong(7, value.getStartYear());
        statement.bindLong(8, value.getEndYear());
        statement.bindLong(9, value.getDateType());
        statement.bindLong(10, value.getType());
        // The eleventh argument is the WHERE key; it is the same festivalId written at index 1, so
        // an update can rewrite a row's fields but never move it to another id.
        statement.bindLong(11, value.getFestivalId());
      }
    };
    this.__preparedStmtOfDeleteExceptType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row whose type differs from the argument, so only rows of that one type
        // survive; for example, passing 2 keeps only type 2.
        final String _query = "DELETE FROM festival WHERE type <> ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM festival";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<FestivalEntity> entityList) {
    // Throws before any work is done when called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs one INSERT per list element inside this transaction; an empty list commits nothing.
      __insertionAdapterOfFestivalEntity.insert(entityList);
      __db.setTransactionSuccessful();
    } finally {
      // Without setTransactionSuccessful having run, endTransaction rolls the batch back, so an
      // exception from any element undoes the others.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<FestivalEntity> entityList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates each element by its festivalId; elements with no matching row change nothing and
      // raise no error, and the updated-row count that handleMultiple returns is ignored.
      __updateAdapterOfFestivalEntity.handleMultiple(entityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteExceptType(final int type) {
    __db.assertNotSuspendingTransaction();
    // The argument is bound before the transaction starts; the statement is handed back in the
    // finally block so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExceptType.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, type);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement stays reserved until the delete has either
      // committed or rolled back.
      __preparedStmtOfDeleteExceptType.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Takes no arguments, so the shared statement runs as acquired.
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
  public List<FestivalEntity> queryAll() {
    // Rows come back sorted by month, then day, then dateType, then priority, all ascending; for
    // example (3,8,0,1) comes before (3,8,1,0), which comes before (3,9,0,0).
    final String _sql = "SELECT * FROM festival ORDER BY month, day, dateType, priority";
    // The second argument is the number of placeholders, zero here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // CursorUtil lookups throw IllegalArgumentException when a column is missing from the result.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFestivalId = CursorUtil.getColumnIndexOrThrow(_cursor, "festivalId");
      final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
      final int _cursorIndexOfStartYear = CursorUtil.getColumnIndexOrThrow(_cursor, "startYear");
      final int _cursorIndexOfEndYear = CursorUtil.getColumnIndexOrThrow(_cursor, "endYear");
      final int _cursorIndexOfDateType = CursorUtil.getColumnIndexOrThrow(_cursor, "dateType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // Pre-sizes the list to the row count; an empty table gives an empty list, never null.
      final List<FestivalEntity> _result = new ArrayList<FestivalEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FestivalEntity _item;
        _item = new FestivalEntity();
        _item.setFestivalId(_cursor.getInt(_cursorIndexOfFestivalId));
        _item.setMonth(_cursor.getInt(_cursorIndexOfMonth));
        _item.setDay(_cursor.getInt(_cursorIndexOfDay));
        _item.setPriority(_cursor.getInt(_cursorIndexOfPriority));
        // getString gives null for a NULL column, keeping the nulls that insert and update allow.
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setShortName(_cursor.getString(_cursorIndexOfShortName));
        _item.setStartYear(_cursor.getInt(_cursorIndexOfStartYear));
        _item.setEndYear(_cursor.getInt(_cursorIndexOfEndYear));
        _item.setDateType(_cursor.getInt(_cursorIndexOfDateType));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed first, then the pooled query is released; both run even when mapping
      // throws.
      _statement.release();
    }
  }

  @Override
  public FestivalEntity queryById(final int festivalId) {
    // Binds one argument, the id, with one placeholder.
    final String _sql = "SELECT * FROM festival WHERE festivalId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, festivalId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFestivalId = CursorUtil.getColumnIndexOrThrow(_cursor, "festivalId");
      final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
      final int _cursorIndexOfStartYear = CursorUtil.getColumnIndexOrThrow(_cursor, "startYear");
      final int _cursorIndexOfEndYear = CursorUtil.getColumnIndexOrThrow(_cursor, "endYear");
      final int _cursorIndexOfDateType = CursorUtil.getColumnIndexOrThrow(_cursor, "dateType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final FestivalEntity _result;
      // Only the first row is read; any further rows that match the id are ignored.
      if (_cursor.moveToFirst()) {
        _result = new FestivalEntity();
        _result.setFestivalId(_cursor.getInt(_cursorIndexOfFestivalId));
        _result.setMonth(_cursor.getInt(_cursorIndexOfMonth));
        _result.setDay(_cursor.getInt(_cursorIndexOfDay));
        _result.setPriority(_cursor.getInt(_cursorIndexOfPriority));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setShortName(_cursor.getString(_cursorIndexOfShortName));
        _result.setStartYear(_cursor.getInt(_cursorIndexOfStartYear));
        _result.setEndYear(_cursor.getInt(_cursorIndexOfEndYear));
        _result.setDateType(_cursor.getInt(_cursorIndexOfDateType));
        _result.setType(_cursor.getInt(_cursorIndexOfType));
      } else {
        // No matching row yields null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FestivalEntity> queryByDate(final int solarMonth, final int solarDay,
      final int lunarMonth, final int lunarDay) {
    // Matches either a solar row on the solar month and day or a lunar row on the lunar month and
    // day, highest priority first; for example, arguments (1,1,12,30) return dateType 0 rows at
    // 1/1 and dateType 1 rows at 12/30 in one list.
    final String _sql = "SELECT * FROM festival WHERE (month == ? AND day == ? AND dateType == 0) OR (month == ? AND day == ? AND dateType == 1) ORDER BY priority DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, solarMonth);
    _argIndex = 2;
    _statement.bindLong(_argIndex, solarDay);
    _argIndex = 3;
    _statement.bindLong(_argIndex, lunarMonth);
    _argIndex = 4;
    _statement.bindLong(_argIndex, lunarDay);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFestivalId = CursorUtil.getColumnIndexOrThrow(_cursor, "festivalId");
      final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
      final int _cursorIndexOfStartYear = CursorUtil.getColumnIndexOrThrow(_cursor, "startYear");
      final int _cursorIndexOfEndYear = CursorUtil.getColumnIndexOrThrow(_cursor, "endYear");
      final int _cursorIndexOfDateType = CursorUtil.getColumnIndexOrThrow(_cursor, "dateType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<FestivalEntity> _result = new ArrayList<FestivalEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FestivalEntity _item;
        _item = new FestivalEntity();
        _item.setFestivalId(_cursor.getInt(_cursorIndexOfFestivalId));
        _item.setMonth(_cursor.getInt(_cursorIndexOfMonth));
        _item.setDay(_cursor.getInt(_cursorIndexOfDay));
        _item.setPriority(_cursor.getInt(_cursorIndexOfPriority));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setShortName(_cursor.getString(_cursorIndexOfShortName));
        _item.setStartYear(_cursor.getInt(_cursorIndexOfStartYear));
        _item.setEndYear(_cursor.getInt(_cursorIndexOfEndYear));
        _item.setDateType(_cursor.getInt(_cursorIndexOfDateType));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FestivalEntity> queryByDate(final int solarMonth, final int solarDay) {
    // Solar-only form of the query above: lunar rows are never returned, whatever their month and
    // day.
    final String _sql = "SELECT * FROM festival WHERE (month == ? AND day == ? AND dateType == 0) ORDER BY priority DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, solarMonth);
    _argIndex = 2;
    _statement.bindLong(_argIndex, solarDay);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFestivalId = CursorUtil.getColumnIndexOrThrow(_cursor, "festivalId");
      final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
      final int _cursorIndexOfStartYear = CursorUtil.getColumnIndexOrThrow(_cursor, "startYear");
      final int _cursorIndexOfEndYear = CursorUtil.getColumnIndexOrThrow(_cursor, "endYear");
      final int _cursorIndexOfDateType = CursorUtil.getColumnIndexOrThrow(_cursor, "dateType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<FestivalEntity> _result = new ArrayList<FestivalEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FestivalEntity _item;
        _item = new FestivalEntity();
        _item.setFestivalId(_cursor.getInt(_cursorIndexOfFestivalId));
        _item.setMonth(_cursor.getInt(_cursorIndexOfMonth));
        _item.setDay(_cursor.getInt(_cursorIndexOfDay));
        _item.setPriority(_cursor.getInt(_cursorIndexOfPriority));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setShortName(_cursor.getString(_cursorIndexOfShortName));
        _item.setStartYear(_cursor.getInt(_cursorIndexOfStartYear));
        _item.setEndYear(_cursor.getInt(_cursorIndexOfEndYear));
        _item.setDateType(_cursor.getInt(_cursorIndexOfDateType));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FestivalEntity> querySolarFestivalByDateInIds(final int solarMonth, final int solarDay,
      final int[] festivalIdList) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // Picks solar rows on or after the given month and day within the year; with month 5 and day
    // 10, rows at 5/12 and 6/1 match while 5/3 and 4/30 do not, and a later month matches whatever
    // its day.
    _stringBuilder.append(" FROM festival WHERE ((dateType == 0 AND ((month == ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND day >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(") OR month > ");
    _stringBuilder.append("?");
    _stringBuilder.append(")) AND festivalId IN (");
    final int _inputSize = festivalIdList.length;
    // Adds one comma-separated placeholder per id, so ids {3,7} give IN (?,?); a null array throws
    // NullPointerException at length.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    // Three date arguments precede the ids, so ids {3,7} need 5 arguments in all, with the ids at
    // indexes 4 and 5.
    final int _argCount = 3 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // the month is bound twice: for the same-month day check and for later months
    int _argIndex = 1;
    _statement.bindLong(_argIndex, solarMonth);
    _argIndex = 2;
    _statement.bindLong(_argIndex, solarDay);
    _argIndex = 3;
    _statement.bindLong(_argIndex, solarMonth);
    _argIndex = 4;
    // Ids are bound in array order from index 4; duplicates each take their own placeholder but
    // can only match the same row once.
    for (int _item : festivalIdList) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    // The statement has no ORDER BY, so the row order is whatever SQLite returns and callers
    // should not rely on it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFestivalId = CursorUtil.getColumnIndexOrThrow(_cursor, "festivalId");
      final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
      final int _cursorIndexOfStartYear = CursorUtil.getColumnIndexOrThrow(_cursor, "startYear");
      final int _cursorIndexOfEndYear = CursorUtil.getColumnIndexOrThrow(_cursor, "endYear");
      final int _cursorIndexOfDateType = CursorUtil.getColumnIndexOrThrow(_cursor, "dateType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // With an empty id array the IN list is empty, which SQLite treats as matching nothing, so
      // the result is an empty list.
      final List<FestivalEntity> _result = new ArrayList<FestivalEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FestivalEntity _item_1;
        _item_1 = new FestivalEntity();
        _item_1.setFestivalId(_cursor.getInt(_cursorIndexOfFestivalId));
        _item_1.setMonth(_cursor.getInt(_cursorIndexOfMonth));
        _item_1.setDay(_cursor.getInt(_cursorIndexOfDay));
        _item_1.setPriority(_cursor.getInt(_cursorIndexOfPriority));
        _item_1.setName(_cursor.getString(_cursorIndexOfName));
        _item_1.setShortName(_cursor.getString(_cursorIndexOfShortName));
        _item_1.setStartYear(_cursor.getInt(_cursorIndexOfStartYear));
        _item_1.setEndYear(_cursor.getInt(_cursorIndexOfEndYear));
        _item_1.setDateType(_cursor.getInt(_cursorIndexOfDateType));
        _item_1.setType(_cursor.getInt(_cursorIndexOfType));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FestivalEntity> queryAllLunarFestivalInIds(final int[] festivalIdList) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // Lunar rows are returned regardless of their month and day, filtered only by id.
    _stringBuilder.append(" FROM festival WHERE (dateType == 1 AND festivalId IN (");
    final int _inputSize = festivalIdList.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments come before the ids here, so the argument count is just the array length
    // and binding starts at index 1.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : festivalIdList) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFestivalId = CursorUtil.getColumnIndexOrThrow(_cursor, "festivalId");
      final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
      final int _cursorIndexOfStartYear = CursorUtil.getColumnIndexOrThrow(_cursor, "startYear");
      final int _cursorIndexOfEndYear = CursorUtil.getColumnIndexOrThrow(_cursor, "endYear");
      final int _cursorIndexOfDateType = CursorUtil.getColumnIndexOrThrow(_cursor, "dateType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<FestivalEntity> _result = new ArrayList<FestivalEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FestivalEntity _item_1;
        _item_1 = new FestivalEntity();
        _item_1.setFestivalId(_cursor.getInt(_cursorIndexOfFestivalId));
        _item_1.setMonth(_cursor.getInt(_cursorIndexOfMonth));
        _item_1.setDay(_cursor.getInt(_cursorIndexOfDay));
        _item_1.setPriority(_cursor.getInt(_cursorIndexOfPriority));
        _item_1.setName(_cursor.getString(_cursorIndexOfName));
        _item_1.setShortName(_cursor.getString(_cursorIndexOfShortName));
        _item_1.setStartYear(_cursor.getInt(_cursorIndexOfStartYear));
        _item_1.setEndYear(_cursor.getInt(_cursorIndexOfEndYear));
        _item_1.setDateType(_cursor.getInt(_cursorIndexOfDateType));
        _item_1.setType(_cursor.getInt(_cursorIndexOfType));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Closed and released in the same order as the other reads, so the pooled query is reused
      // only after its cursor is gone.
      _cursor.close();
      _statement.release();
    }
  }
}
