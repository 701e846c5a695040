/*
 * Receives the result of a report request. When ServiceMethodCache accepts the response as
 * successful, it flags every posted event as reported and queues an EventDeleter on ThreadPool2 to
 * store that flag.
 */
package app.report;

import app.http.Call2;
import app.http.CallbackAdapter;
import app.http.ServiceMethodCache;
import app.ads.util.task.ThreadPool2;

import com.rj.adsdk.database.report.AdEvent;
import com.rj.adsdk.http.bean.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class ReportCallback extends CallbackAdapter {

    public final List events;

    public ReportCallback(List list) {
        this.events = list;
    }

    @Override
    public void onSuccess(Call2 call, Object data) {
        Response response = (Response) data;
        if (response != null) {
            // A null or unsuccessful response leaves the events unflagged in storage, so the next
            // ReportHandler or AdEventReporter pass posts them again.
            response = ServiceMethodCache.isSuccessful(response) ? response : null;
            if (response != null) {
                List list = this.events;
                if (list != null && !list.isEmpty()) {
                    Collection reportedEvents = new ArrayList();
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        AdEvent event = (AdEvent) iterator.next();
                        // Events are flagged in place and also gathered into a new list; nothing
                        // reaches the database until the EventDeleter runs on the pool thread.
                        event.setReported(true);
                        reportedEvents.add(event);
                    }
                    ThreadPool2.EXECUTOR.execute(new EventDeleter((List) reportedEvents));
                }
            }
        }
    }
}
