/*
 * Thin wrapper that owns one RequestQueue, starts its dispatcher threads on construction, and
 * forwards add, cancel and URL lookups to it. After stop() the queue reference is null, so every
 * later call does nothing, start() included.
 */
package com.rj.huangli.download;

public class DownloadManager {

    private RequestQueue mRequestQueue;

    public DownloadManager() {
        mRequestQueue = new RequestQueue();
        mRequestQueue.start();
    }

    public void add(KiiDownloadRequest request) {
        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        }
    }

    public void cancel(int requestId) {
        if (mRequestQueue != null) {
            mRequestQueue.cancel(requestId);
        }
    }

    public boolean hasRequest(String url) {
        return mRequestQueue != null && mRequestQueue.hasRequest(url);
    }

    public void start() {
        if (mRequestQueue != null) {
            mRequestQueue.start();
        }

    }

    public void stop() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll();
            mRequestQueue.stopDispatchers();
            mRequestQueue = null;
        }
    }
}
