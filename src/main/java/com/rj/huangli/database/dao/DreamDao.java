package com.rj.huangli.database.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.rj.huangli.database.entity.DreamEntity;

import java.util.List;

@Dao
public interface DreamDao {
    /**
     * In SQLite a negative limit returns all matching rows.
     */
    @Query("SELECT * FROM dreams WHERE category1 = :categoryId ORDER BY sequence LIMIT :limit")
    List<DreamEntity> queryByFirstCategory(int categoryId, int limit);

    @Query("SELECT * FROM dreams WHERE category2 = :categoryId ORDER BY sequence")
    List<DreamEntity> queryBySecondCategory(int categoryId);

    /**
     * longName is compared with the is_long column.
     */
    @Query("SELECT * FROM dreams WHERE category2 = :categoryId AND is_long = :longName ORDER BY sequence")
    List<DreamEntity> queryBySecondCategory(int categoryId, int longName);

    @Query("SELECT * FROM dreams WHERE recommend > 0 ORDER BY sequence LIMIT :limit")
    List<DreamEntity> queryHotDream(int limit);

    /**
     * This is a substring match. % and _ inside name act as wildcards, and a null name matches no
     * row.
     */
    @Query("SELECT * FROM dreams WHERE name LIKE '%' || :name || '%' ORDER BY sequence LIMIT :limit")
    List<DreamEntity> queryByName(String name, int limit);

    @Query("SELECT * FROM dreams WHERE id = :id")
    DreamEntity queryById(int id);

    /**
     * limit caps the result, and there is no ORDER BY, so which rows survive the cap is not fixed.
     */
    @Query("SELECT * FROM dreams WHERE id IN (:ids) LIMIT :limit")
    List<DreamEntity> queryByIds(String[] ids, int limit);
}
