/*
 * Callbacks that a KiiDownloadRequest fans out for preparation, failure with a reason, progress
 * with byte counts, and completion.
 */
package com.rj.huangli.download;

public interface KiiListener {
    // 开始下载
    void onPrepared(KiiDownloadRequest downloadRequest);

    // 下载失败
    void onFailed(KiiDownloadRequest downloadRequest, String param);

    // 下载中
    void onProgress(KiiDownloadRequest downloadRequest, long totalBytes, long downloadedSize);

    // 下载完成
    void onComplete(KiiDownloadRequest downloadRequest);
}
