/*
 * Drives periodic reporting through a Handler. Each message checks EventReporter.eventCount; if it
 * is positive, the handler loads the unreported events and posts them with a ReportCallback, then
 * queues the next message 10 seconds later. The loop continues only while EventReporter.handler is
 * non-null, and nothing here sends the first message.
 */
package app.report;

import android.os.Handler;
import android.os.Message;

import app.db.report.ReportDao;
import app.db.report.ReportDaoImpl;
import app.net.api.AdApi;
import app.net.api.ApiService;
import app.ads.util.JsonUtils;

import com.rj.adsdk.database.RjAdSdkDb;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ReportHandler implements Handler.Callback {

    public static final ReportHandler INSTANCE = new ReportHandler();

    @Override
    public boolean handleMessage(Message message) {
        ReportDao adEventDao;
        List eventList;
        RjAdSdkDb rjAdSdkDb;
        // The count is an in-memory tally, so a zero or negative value skips the database read
        // even if unreported rows remain stored.
        if (EventReporter.eventCount > 0) {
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
                    eventList = daoImpl.getUnreported();
                } catch (Throwable e) {
                    eventList = null;
                }
            } else {
                eventList = null;
            }

            if (eventList != null && (!eventList.isEmpty())) {
                // Posting a copy keeps the callback's list separate from the one the DAO returned.
                List unreportedEvents = CollectionsKt.toList(eventList);
                if (!unreportedEvents.isEmpty()) {
                    ApiService.Companion.getInstance().getApi().reportAdEvents(
                            JsonUtils.toJson(unreportedEvents),
                            AdApi.ApiConfig.Companion.getBaseUrl() + "?c=AdverStatistic&m=Report"
                    ).enqueue(new ReportCallback(unreportedEvents));
                }
            }

        }

        // Schedule the next periodic report
        Handler handler = EventReporter.handler;
        if (handler != null) {
            // Reschedules after every message, including when nothing was posted or the lookup
            // failed, so reporting repeats every 10000 ms.
            handler.sendEmptyMessageDelayed(0, 10000L);
        }

        // Returning true marks the message handled, so the Handler's own handleMessage is not
        // invoked.
        return true;
    }
}
