package com.rj.huangli.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.rj.huangli.database.entity.DreamCategoryEntity;

import java.util.ArrayList;
import java.util.List;

/** Written by hand in the form Room's annotation processor generates (it does not run here). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DreamCategoryDaoImpl implements DreamCategoryDao {
  private final RoomDatabase __db;

  public DreamCategoryDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<DreamCategoryEntity> queryByParentId(final int parentId) {
    final String _sql = "SELECT * FROM category WHERE parent = ? ORDER BY sequence";
    // This is a pooled statement with room for one argument. __queryList returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, parentId);
    return __queryList(_statement);
  }

  @Override
  public DreamCategoryEntity queryById(final int id) {
    final String _sql = "SELECT * FROM category WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final List<DreamCategoryEntity> _list = __queryList(_statement);
    // id is the primary key, so there is at most one row; null when there is none.
    return _list.isEmpty() ? null : _list.get(0);
  }

  private List<DreamCategoryEntity> __queryList(final RoomSQLiteQuery _statement) {
    // Room's guard against a blocking query while a suspending transaction is in progress.
    __db.assertNotSuspendingTransaction();
    // false: rows are read from the database cursor directly, not copied into memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter. A missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfNamePy = CursorUtil.getColumnIndexOrThrow(_cursor, "namePy");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final List<DreamCategoryEntity> _result = new ArrayList<DreamCategoryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DreamCategoryEntity _item = new DreamCategoryEntity();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        // Nullable TEXT columns become null; the NOT NULL integers are read directly.
        _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
        _item.setParent(_cursor.getInt(_cursorIndexOfParent));
        _item.setNamePy(_cursor.isNull(_cursorIndexOfNamePy) ? null : _cursor.getString(_cursorIndexOfNamePy));
        _item.setSequence(_cursor.getInt(_cursorIndexOfSequence));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping throws. The statement
      // must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }
}
