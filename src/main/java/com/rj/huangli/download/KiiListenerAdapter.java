/*
 * Implements every KiiListener callback as a no-op, so a subclass overrides only the events it
 * needs, as DownloadHelper's default listener does for completion and failure.
 */
package com.rj.huangli.download;

public class KiiListenerAdapter implements KiiListener {

    @Override
    public void onPrepared(KiiDownloadRequest downloadRequest) {

    }

    @Override
    public void onFailed(KiiDownloadRequest downloadRequest, String param) {

    }

    @Override
    public void onProgress(KiiDownloadRequest downloadRequest, long totalBytes, long downloadedSize) {

    }

    @Override
    public void onComplete(KiiDownloadRequest downloadRequest) {

    }
}
