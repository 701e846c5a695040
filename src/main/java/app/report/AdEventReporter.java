/*
 * Runs one reporting pass over the ad event table: it loads every stored event, posts the
 * unreported ones as JSON to the statistics endpoint, and deletes rows already flagged as
 * reported. ReportCallback flags the posted events on success and stores the flag, so a later pass
 * removes them. EventReporter.eventCount rises by the number posted and falls again when the flag
 * is written.
 */
package app.report;

import app.db.report.ReportDao;
import app.db.report.ReportDaoImpl;
import app.net.api.AdApi;
import app.net.api.ApiService;
import app.ads.util.JsonUtils;

import com.rj.adsdk.database.RjAdSdkDb;
import com.rj.adsdk.database.report.AdEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AdEventReporter implements Runnable {

    public static final AdEventReporter INSTANCE = new AdEventReporter();

    @Override
    public void run() {
        ReportDao adEventDao;
        List eventList;
        List reportedEventList;
        List unreportedEventList;
        RjAdSdkDb rjAdSdkDb;
        // Any failure opening the database or DAO, or loading events, collapses to null and ends
        // the pass with nothing posted or deleted.
        try {
            rjAdSdkDb = RjAdSdkDb.instance;
            if (rjAdSdkDb == null) {
                adEventDao = null;
            } else {
                adEventDao = rjAdSdkDb.adEventDao();
            }
        } catch (Throwable e) {
            adEventDao = null;
        }
        ReportDao dao = adEventDao;
        if (dao != null) {
            ReportDaoImpl daoImpl = (ReportDaoImpl) dao;
            try {
                eventList = daoImpl.getAll();
            } catch (Throwable e) {
                eventList = null;
            }
        } else {
            eventList = null;
        }

        if (eventList == null || eventList.isEmpty()) {
            return;
        }

        reportedEventList = new ArrayList();
        unreportedEventList = new ArrayList();
        // Null entries are skipped, so the two lists together can be shorter than the loaded list.
        Iterator iterator = eventList.iterator();
        while (iterator.hasNext()) {
            AdEvent adEvent = (AdEvent) iterator.next();
            if (adEvent != null) {
                if (adEvent.getReported()) {
                    reportedEventList.add(adEvent);
                } else {
                    unreportedEventList.add(adEvent);
                }
            }
        }

        // Counted before the request is sent; for example, 4 unreported events raise the count by
        // 4, which EventDeleter lowers once they are stored as reported.
        EventReporter.eventCount += unreportedEventList.size();
        if (!unreportedEventList.isEmpty()) {
            ApiService.Companion.getInstance().getApi().reportAdEvents(
                    JsonUtils.toJson(unreportedEventList),
                    AdApi.ApiConfig.Companion.getBaseUrl() + "?c=AdverStatistic&m=Report"
            ).enqueue(new ReportCallback(unreportedEventList));
        }

        // Delete the events that were already reported
        try {
            RjAdSdkDb rjAdSdkDb2 = RjAdSdkDb.instance;
            if (rjAdSdkDb2 != null) {
                ReportDao dao2 = rjAdSdkDb2.adEventDao();
                if (dao2 != null) {
                    ReportDaoImpl daoImpl2 = (ReportDaoImpl) dao2;
                    // Deletion runs even when the reported list is empty and regardless of the
                    // request's outcome, because it touches only rows flagged by earlier passes;
                    // any exception here is swallowed.
                    daoImpl2.__db.assertNotSuspendingTransaction();
                    daoImpl2.__db.beginTransaction();
                    try {
                        daoImpl2.__deletionAdapterOfAdEvent.handleMultiple(reportedEventList);
                        daoImpl2.__db.setTransactionSuccessful();
                    } finally {
                        daoImpl2.__db.endTransaction();
                    }
                }
            }
        } catch (Throwable e) {
        }
    }
}
