package app.db.report;

import androidx.room.Dao;

/**
 * Room marker interface; queries live in the implementation.
 */
@Dao
public interface ReportDao {
}
