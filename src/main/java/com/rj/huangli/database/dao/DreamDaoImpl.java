package com.rj.huangli.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.rj.huangli.database.entity.DreamEntity;

import java.util.ArrayList;
import java.util.List;

/** Written by hand in the form Room's annotation processor generates (it does not run here). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DreamDaoImpl implements DreamDao {
  private final RoomDatabase __db;

  public DreamDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<DreamEntity> queryByFirstCategory(final int categoryId, final int limit) {
    final String _sql = "SELECT * FROM dreams WHERE category1 = ? ORDER BY sequence LIMIT ?";
    // Two arguments, bound in SQL order: categoryId, then limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, categoryId);
    _statement.bindLong(2, limit);
    return __queryList(_statement);
  }

  @Override
  public List<DreamEntity> queryBySecondCategory(final int categoryId) {
    final String _sql = "SELECT * FROM dreams WHERE category2 = ? ORDER BY sequence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, categoryId);
    return __queryList(_statement);
  }

  @Override
  public List<DreamEntity> queryBySecondCategory(final int categoryId, final int longName) {
    final String _sql = "SELECT * FROM dreams WHERE category2 = ? AND is_long = ? ORDER BY sequence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, categoryId);
    _statement.bindLong(2, longName);
    return __queryList(_statement);
  }

  @Override
  public List<DreamEntity> queryHotDream(final int limit) {
    final String _sql = "SELECT * FROM dreams WHERE recommend > 0 ORDER BY sequence LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, limit);
    return __queryList(_statement);
  }

  @Override
  public List<DreamEntity> queryByName(final String name, final int limit) {
    final String _sql = "SELECT * FROM dreams WHERE name LIKE '%' || ? || '%' ORDER BY sequence LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // LIKE against NULL is never true, so a null name returns an empty list.
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, limit);
    return __queryList(_statement);
  }

  @Override
  public DreamEntity queryById(final int id) {
    final String _sql = "SELECT * FROM dreams WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final List<DreamEntity> _list = __queryList(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public List<DreamEntity> queryByIds(final String[] ids, final int limit) {
    // The SQL is built per call because IN needs one placeholder per id. For example, 3 ids give
    // "IN (?,?,?) LIMIT ?" with 4 bound arguments.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM dreams WHERE id IN (");
    // A null array throws here. An empty array yields "IN ()", which SQLite accepts and which
    // matches no row.
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") LIMIT ?");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1 + _inputSize);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // After the loop _argIndex is ids.length + 1, the slot of the trailing LIMIT placeholder.
    _statement.bindLong(_argIndex, limit);
    return __queryList(_statement);
  }

  private List<DreamEntity> __queryList(final RoomSQLiteQuery _statement) {
    // Room's check that no suspending transaction is running a blocking query.
    __db.assertNotSuspendingTransaction();
    // false: the cursor reads straight from the database, with no in-memory copy.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCategory1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category1");
      final int _cursorIndexOfCategory2 = CursorUtil.getColumnIndexOrThrow(_cursor, "category2");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "recommend");
      // Column and property names differ here (is_long to longName, dream_like_id to
      // similarDreamId). The mapping lives only in these two lookups.
      final int _cursorIndexOfLongName = CursorUtil.getColumnIndexOrThrow(_cursor, "is_long");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfSimilarDreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "dream_like_id");
      // getCount sizes the list to the result so it never has to grow.
      final List<DreamEntity> _result = new ArrayList<DreamEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DreamEntity _item = new DreamEntity();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setCategory1(_cursor.getInt(_cursorIndexOfCategory1));
        _item.setCategory2(_cursor.getInt(_cursorIndexOfCategory2));
        _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
        _item.setContent(_cursor.isNull(_cursorIndexOfContent) ? null : _cursor.getString(_cursorIndexOfContent));
        _item.setRecommend(_cursor.getInt(_cursorIndexOfRecommend));
        _item.setLongName(_cursor.getInt(_cursorIndexOfLongName));
        _item.setSequence(_cursor.getInt(_cursorIndexOfSequence));
        _item.setSimilarDreamId(_cursor.isNull(_cursorIndexOfSimilarDreamId) ? null : _cursor.getString(_cursorIndexOfSimilarDreamId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // This runs on every path, so the pooled statement always goes back.
      _cursor.close();
      _statement.release();
    }
  }
}
