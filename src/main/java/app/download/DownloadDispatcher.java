/*
 * Tracks active download tasks and feeds them to a fixed array of worker threads through one
 * shared priority queue. enqueue ignores a task whose url matches one already in activeTasks;
 * otherwise it records the task, stamps it with a rising sequence number and adds it to
 * pendingQueue. start must be called before any work is taken, and each call replaces all workers.
 * finish drops a task from activeTasks so its url can be enqueued again.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 分发队列的任务
 * 外部可设置多任务并发下载
 */
public class DownloadDispatcher {

    public PriorityBlockingQueue<DownloadTask> pendingQueue;
    // downloading + waiting
    public final Set<DownloadTask> activeTasks = new HashSet<>();
    //queue sequence
    public AtomicInteger sequence;
    // success or failed callback
    public ResponseDelivery delivery;
    // download threads
    public DownloadThread[] workers;

    public DownloadDispatcher() {
        // Uses a main-thread handler for delivery and one worker per available processor, so 8
        // cores give 8 threads.
        this(new Handler(Looper.getMainLooper()), Runtime.getRuntime().availableProcessors());
    }

    public DownloadDispatcher(Handler handler, int threadsCount) {
        this.sequence = new AtomicInteger();
        this.pendingQueue = new PriorityBlockingQueue<>();
        this.workers = new DownloadThread[threadsCount];
        this.delivery = new ResponseDelivery(handler);
    }

    public DownloadTask enqueue(DownloadTask request) {
        if (request == null) {
            return null;
        }
        // The dispatcher is set even when the task is then ignored as a duplicate.
        request.dispatcher = this;
        boolean isQueued = false;
        // Checking and adding under one lock stops two concurrent calls with the same url from
        // both getting through.
        synchronized (activeTasks) {
            for (DownloadTask downloadTask : activeTasks) {
                if (downloadTask.url != null && downloadTask.url.equals(request.url)) {
                    isQueued = true;
                    break;
                }
            }
            if (isQueued) {
                // A duplicate returns the argument itself, not the task already active, so the
                // caller cannot tell the two outcomes apart by the result.
                return request;
            }
            activeTasks.add(request);
        }
        //The queue serial number
        request.sequence = sequence.incrementAndGet();
        //After the download data is queued sequentially, the obstructed thread will resume
        this.pendingQueue.add(request);
        return request;
    }

    /**
     * 开启调度线程
     */
    public void start() {
        // 停止线程
        // stop all threads
        for (DownloadThread thread : workers) {
            // Slots are null on the first call because the array is newly allocated.
            if (thread != null) {
                thread.stopRequested = true;
                thread.interrupt();
            }
        }
        // 开启线程
        for (int i = 0; i < workers.length; i++) {
            // Every worker shares the same pendingQueue and delivery.
            DownloadThread networkDispatcher = new DownloadThread(pendingQueue, delivery);
            workers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    /**
     * Until this runs for a task, its url stays in activeTasks and later enqueue calls for that
     * url are ignored.
     */
    public void finish(DownloadTask entity) {
        synchronized (activeTasks) {
            activeTasks.remove(entity);
        }
    }

}
