package com.rj.huangli.database.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.rj.huangli.database.entity.DreamCategoryEntity;

import java.util.List;

@Dao
public interface DreamCategoryDao {
    /**
     * Rows that tie on sequence come back in no fixed order.
     */
    @Query("SELECT * FROM category WHERE parent = :parentId ORDER BY sequence")
    List<DreamCategoryEntity> queryByParentId(int parentId);

    @Query("SELECT * FROM category WHERE id = :id")
    DreamCategoryEntity queryById(int id);
}
