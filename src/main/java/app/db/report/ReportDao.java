/*
 * Declares event storage: an insert that returns an id, and queries for unreported or all events.
 */
package app.db.report;

import androidx.room.Dao;

import com.rj.adsdk.database.report.AdEvent;

import java.util.List;

@Dao
public interface ReportDao {

    long insertEvent(AdEvent event);

    List<AdEvent> getUnreported();

    List<AdEvent> getAll();
}
