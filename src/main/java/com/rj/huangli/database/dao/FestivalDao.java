package com.rj.huangli.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.rj.huangli.database.entity.FestivalEntity;

import java.util.List;

@Dao
public interface FestivalDao {
    /**
     * A row with the same festivalId is deleted and the new one is inserted in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<FestivalEntity> entityList);

    @Update
    void update(List<FestivalEntity> entityList);

    /**
     * Only rows whose type equals the argument survive.
     */
    @Query("DELETE FROM festival WHERE type <> :type")
    void deleteExceptType(int type);

    @Query("DELETE FROM festival")
    void deleteAll();

    /**
     * Orders by calendar position, then solar (dateType 0) before lunar (1), then ascending
     * priority.
     */
    @Query("SELECT * FROM festival ORDER BY month, day, dateType, priority")
    List<FestivalEntity> queryAll();

    @Query("SELECT * FROM festival WHERE festivalId == :festivalId")
    FestivalEntity queryById(int festivalId);

    /**
     * A day matches solar festivals by its solar month and day, and lunar ones by its lunar month
     * and day. Highest priority comes first.
     */
    @Query("SELECT * FROM festival WHERE (month == :solarMonth AND day == :solarDay AND dateType == 0) OR (month == :lunarMonth AND day == :lunarDay AND dateType == 1) ORDER BY priority DESC")
    List<FestivalEntity> queryByDate(int solarMonth, int solarDay, int lunarMonth, int lunarDay);

    @Query("SELECT * FROM festival WHERE (month == :solarMonth AND day == :solarDay AND dateType == 0) ORDER BY priority DESC")
    List<FestivalEntity> queryByDate(int solarMonth, int solarDay);

    /**
     * Solar festivals on or after the given date, up to the end of the year, among the ids given.
     * For example, (5, 20) keeps 5/20 and 6/1 but not 5/19. An empty id array matches nothing.
     */
    @Query("SELECT * FROM festival WHERE ((dateType == 0 AND ((month == :solarMonth AND day >= :solarDay) OR month > :solarMonth)) AND festivalId IN (:festivalIdList))")
    List<FestivalEntity> querySolarFestivalByDateInIds(int solarMonth, int solarDay, int[] festivalIdList);

    @Query("SELECT * FROM festival WHERE dateType == 1 AND festivalId IN (:festivalIdList)")
    List<FestivalEntity> queryAllLunarFestivalInIds(int[] festivalIdList);
}
