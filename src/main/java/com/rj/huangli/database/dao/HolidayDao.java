package com.rj.huangli.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.rj.huangli.database.entity.HolidayEntity;

import java.util.List;

@Dao
public interface HolidayDao {
    /**
     * There is no conflict strategy and the id is generated, so re-inserting a year without
     * deleteByYear first duplicates its days.
     */
    @Insert
    void insert(List<HolidayEntity> list);

    @Query("DELETE FROM holiday WHERE year = :year")
    void deleteByYear(int year);

    @Query("DELETE FROM holiday")
    void deleteAll();

    @Query("SELECT * FROM holiday")
    List<HolidayEntity> queryAll();
}
