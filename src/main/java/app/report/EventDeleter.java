/*
 * Writes the given events back through the DAO's update adapter inside a single transaction, then
 * lowers EventReporter.eventCount by the number of rows changed.
 */
package app.report;

import app.db.report.ReportDao;
import app.db.report.ReportDaoImpl;

import com.rj.adsdk.database.RjAdSdkDb;

import java.util.List;

public final class EventDeleter implements Runnable {

    /**
     * Holds the AdEvent objects that ReportCallback has already flagged as reported.
     */
    public final List events;

    public EventDeleter(List list) {
        this.events = list;
    }

    @Override
    public void run() {
        try {
            RjAdSdkDb rjAdSdkDb = RjAdSdkDb.instance;
            if (rjAdSdkDb != null) {
                ReportDao adEventDao = rjAdSdkDb.adEventDao();
                if (adEventDao != null) {
                    ReportDaoImpl dao = (ReportDaoImpl) adEventDao;
                    int count;
                    // Store the events with their reported flag set
                    dao.__db.assertNotSuspendingTransaction();
                    dao.__db.beginTransaction();
                    try {
                        // handleMultiple returns the number of rows it updated, so events without
                        // a matching row add nothing to the count.
                        count = dao.__updateAdapterOfAdEvent.handleMultiple(this.events) + 0;
                        dao.__db.setTransactionSuccessful();
                    } finally {
                        dao.__db.endTransaction();
                    }

                    // Only a positive count adjusts the tally; for example, 3 rows updated against
                    // a count of 5 leaves 2, while 0 rows leaves it unchanged.
                    Integer count2 = count > 0 ? count : null;
                    if (count2 != null) {
                        EventReporter.eventCount -= count2.intValue();
                    }
                }
            }
        } catch (Throwable e) {
        }
    }
}
