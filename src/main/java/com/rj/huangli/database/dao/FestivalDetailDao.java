package com.rj.huangli.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.rj.huangli.database.entity.FestivalDetailEntity;

import java.util.List;

@Dao
public interface FestivalDetailDao {
    /**
     * A detail with an existing festivalId overwrites the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<FestivalDetailEntity> list);

    @Query("DELETE FROM festival_detail")
    void deleteAll();

    @Query("SELECT * FROM festival_detail")
    List<FestivalDetailEntity> queryAll();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM festival_detail WHERE festivalId = :id")
    FestivalDetailEntity queryById(int id);
}
