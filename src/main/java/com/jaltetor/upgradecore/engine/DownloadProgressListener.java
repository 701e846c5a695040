/*
 * Wraps a caller's OkServer DownloadListener for one download task. Start, progress and remove
 * events are logged and forwarded unchanged. A finish is instead handed to ApkCopyTask on the
 * shared ThreadPool, so the wrapped listener only ever sees onFinish with the copied file. Errors
 * from the download or from the copy remove the task before the wrapped listener hears of them.
 * The listener, task and target directory are package-visible so that ApkCopyTask can reach them.
 */
package com.jaltetor.upgradecore.engine;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.ThreadPool;

import java.io.File;

/**
 * 下载回调接口的包装
 */
final class DownloadProgressListener extends DownloadListener {

    /**
     * May be null; every forwarding call checks it first.
     */
    final DownloadListener listener;
    final DownloadTask task;
    /**
     * ApkCopyTask passes this to UpdateNetHelper.getDownloadDir to pick the copy destination.
     */
    final String targetDir;
    private String taskName;

    DownloadProgressListener(Object tag, String taskName, DownloadListener listener, DownloadTask task, String targetDir) {
        super(tag);
        this.taskName = taskName;
        this.listener = listener;
        this.task = task;
        this.targetDir = targetDir;
    }

    @Override
    public void onProgress(Progress arg0) {
        // A null progress only skips the log; the listener still receives it.
        if (arg0 != null) {
            LogUtils.d("UpdateNetHelper", "download:" + taskName + "-->progress:" + arg0.fraction);
        }
        if (listener != null) {
            listener.onProgress(arg0);
        }
    }

    @Override
    public void onRemove(Progress arg0) {
        LogUtils.d("UpdateNetHelper", "download:" + taskName + "-->onRemove");
        if (listener != null) {
            listener.onRemove(arg0);
        }
    }


    /**
     * 下载失败
     */
    @Override
    public void onError(Progress error) {
        if (error != null && error.exception != null) {
            LogUtils.d("UpdateNetHelper", "download:" + taskName + "-->onTransError:" + error.exception.getMessage());
        }
        // task.remove(true) runs before the wrapped listener is notified, on every error including a
        // failed copy.
        task.remove(true);
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * 下载完成
     */
    @Override
    public void onFinish(File file, Progress progress) {
        LogUtils.d("UpdateNetHelper", "download:" + taskName + "-->finish");
        // The wrapped listener's onFinish is not called here. ApkCopyTask calls it after a
        // successful copy, or calls onError if the copy fails.
        ThreadPool.getInstance().addTask(new ApkCopyTask(DownloadProgressListener.this, file, progress));
    }

    @Override
    public void onStart(Progress progress) {
        LogUtils.d("UpdateNetHelper", "download:" + taskName + "-->start");
        if (listener != null) {
            listener.onStart(progress);
        }
    }
}
