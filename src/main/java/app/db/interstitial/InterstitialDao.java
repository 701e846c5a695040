package app.db.interstitial;

import androidx.room.Dao;

/**
 * Room marker interface; queries live in the implementation.
 */
@Dao
public interface InterstitialDao {
}
