package com.pelvivia.internal;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's one background thread: init, storing and sending run on it.
 */
public class WorkerHandler {
    private static HandlerThread sThread;

    /**
     * Created lazily, once. The lock makes concurrent first calls share one thread; the thread is
     * never quit.
     */
    public static synchronized Looper getWorkerLooper() {
        if (sThread == null) {
            sThread = new HandlerThread("wlb-worker");
            sThread.start();
        }
        return sThread.getLooper();
    }
}
