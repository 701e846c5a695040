package com.jaltetor.upgradecore.callback;

import com.lzy.okgo.model.Progress;

import java.io.File;

/**
 * 基本的下载回调
 */

public abstract class DownloadCallback extends com.lzy.okserver.a.a_2 {

    // 不带下载tag
    public DownloadCallback() {
        // Passes a null tag to the superclass, so every instance is created without a download
        // tag.
        super(null);
    }

    /**
     * The lifecycle hooks default to no-ops, so subclasses override only the events they need.
     */
    @Override
    public void onStart(Progress progress) {
    }

    @Override
    public void onError(Progress progress) {
    }

    @Override
    public void onProgress(Progress progress) {
    }

    /**
     * Casts the result to File; if the finished result is any other type, a ClassCastException is
     * thrown.
     */
    @Override
    public void onFinish(Object file, Progress progress) {
        onFileDownloaded((File) file);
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
