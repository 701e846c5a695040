/*
 * Adapts OkServer's DownloadListener so subclasses override only what they need: start, error,
 * progress and remove are empty, and onFinish forwards the downloaded file to onFileDownloaded.
 */
package com.jaltetor.upgradecore.callback;

import com.lzy.okgo.model.Progress;

import java.io.File;

/**
 * 基本的下载回调
 */

public abstract class DownloadCallback extends com.lzy.okserver.download.DownloadListener {

    // 不带下载tag
    public DownloadCallback() {
        // Passes a null tag to the OkServer listener.
        super(null);
    }

    @Override
    public void onStart(Progress progress) {
    }

    @Override
    public void onError(Progress progress) {
    }

    @Override
    public void onProgress(Progress progress) {
    }

    @Override
    public void onFinish(File file, Progress progress) {
        onFileDownloaded(file);
    }

    @Override
    public void onRemove(Progress progress) {
    }

    /**
     * @param file 下载完成的文件
     */
    public void onFileDownloaded(File file) {

    }
}
