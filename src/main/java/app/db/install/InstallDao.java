package app.db.install;

import androidx.room.Dao;

/**
 * Room marker interface with no declared queries; the implementation class supplies every method
 * directly.
 */
@Dao
public interface InstallDao {
}
