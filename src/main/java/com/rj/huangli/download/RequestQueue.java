/*
 * Download queue that hands requests to a fixed pool of dispatcher threads through a shared
 * PriorityBlockingQueue and reports results through a ResponseDelivery. add() records each new
 * request in allRequests, gives it an increasing sequence number that cancel(int) uses as its id,
 * and then enqueues it. A request whose URL is already tracked is not queued again. finish() drops
 * a request from the tracked set, so its URL can be added again.
 */
package com.rj.huangli.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    private PriorityBlockingQueue<KiiDownloadRequest> queue;
    private ResponseDelivery delivery;
    private DownloadThread[] dispatchers;
    private AtomicInteger sequence;

    private final Set<KiiDownloadRequest> allRequests = new HashSet<KiiDownloadRequest>();

    public RequestQueue(Handler deliveryHandler, int threadPoolSize) {
        queue = new PriorityBlockingQueue<KiiDownloadRequest>();
        sequence = new AtomicInteger();
        dispatchers = new DownloadThread[threadPoolSize];
        delivery = new ResponseDelivery(deliveryHandler);
    }

    public RequestQueue() {
        // By default, callbacks are posted to the main thread and one dispatcher runs per
        // available processor, for example 8 threads on an 8-core device.
        this(new Handler(Looper.getMainLooper()), Runtime.getRuntime().availableProcessors());
    }

    public void start() {
        // Any earlier threads are quit first, so calling start() again does not leave the old
        // dispatchers running next to the new ones.
        stopDispatchers();
        for(int i=0; i<dispatchers.length; i++) {
            DownloadThread dispatcher = new DownloadThread(queue, delivery);
            dispatchers[i] = dispatcher;
            dispatcher.start();
        }
    }

    public void stopDispatchers() {
        for(DownloadThread thread : dispatchers) {
            if(thread != null) {
                thread.quit();
            }
        }
    }

    public int nextSequence() {
        // The counter starts at 0, so the first request gets id 1.
        return sequence.incrementAndGet();
    }

    public KiiDownloadRequest add(KiiDownloadRequest request) {
        if (request == null) {
            return null;
        }
        request.setDispatcher(this);
        if (hasDuplicate(request)) {
            // A duplicate is returned without a sequence and without being queued or tracked, so
            // cancel(int) cannot find it and no second download runs for that URL.
            return request;
        }

        synchronized (allRequests) {
            allRequests.add(request);
        }
        request.setSequence(nextSequence());

        queue.add(request);
        return request;
    }

    public boolean hasDuplicate(KiiDownloadRequest request) {
        if (request == null) {
            return false;
        }
        boolean hasDuplicated = false;
        Iterator<KiiDownloadRequest> iterator = allRequests.iterator();
        while (iterator.hasNext()) {
            KiiDownloadRequest r = iterator.next();
            // A stored request with a null URL never matches, and the comparison is exact string
            // equality.
            if (r.getUrl() != null && r.getUrl().equals(request.getUrl())) {
                hasDuplicated = true;
                break;
            }
        }
        return hasDuplicated;
    }

    public boolean hasRequest(String requestUrl) {
        if (TextUtils.isEmpty(requestUrl)) {
            return false;
        }
        boolean hasRequest = false;
        Iterator<KiiDownloadRequest> iterator = allRequests.iterator();
        while (iterator.hasNext()) {
            KiiDownloadRequest r = iterator.next();
            if (r.getUrl() != null && r.getUrl().equals(requestUrl)) {
                hasRequest = true;
                break;
            }
        }
        return hasRequest;
    }

    public void cancelAll() {
        synchronized (allRequests) {
            for (Iterator<KiiDownloadRequest> iterator = allRequests.iterator(); iterator.hasNext(); ) {
                KiiDownloadRequest r = iterator.next();
                // Each tracked request is cancelled and then the set is cleared, so later adds of
                // the same URLs are not treated as duplicates.
                r.cancel();
            }
            allRequests.clear();

        }

    }

    /**
     * 取消一个下载请求
     */
    public boolean cancel(int requestId) {
        synchronized (allRequests) {
            Iterator<KiiDownloadRequest> iterator = allRequests.iterator();
            while (iterator.hasNext()) {
                KiiDownloadRequest r = iterator.next();
                // Only the first request with that sequence is cancelled, and it stays in
                // allRequests until finish() removes it.
                if (r.getSequence() == requestId) {
                    r.cancel();
                    return true;
                }
            }
        }
        return false;
    }

    public void finish(KiiDownloadRequest request) {
        synchronized (allRequests) {
            allRequests.remove(request);
        }
    }

}
