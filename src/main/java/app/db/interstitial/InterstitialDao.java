/*
 * Declares a single lookup of an AdPrivateRecord by its integer id.
 */
package app.db.interstitial;

import androidx.room.Dao;

import com.rj.adsdk.database.interstitial.AdPrivateRecord;

@Dao
public interface InterstitialDao {

    AdPrivateRecord findById(int id);
}
