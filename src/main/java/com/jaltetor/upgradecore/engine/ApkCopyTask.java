/*
 * Runs on the shared ThreadPool after a download finishes. It copies the downloaded file to
 * download.apk in the directory that UpdateNetHelper resolves from the wrapper's target directory,
 * then grants file permission on the copy. Next it removes the download task and only then hands
 * the copy to the wrapped listener's onFinish. Any failure is routed to the wrapper's onError,
 * which also removes the task.
 */
package com.jaltetor.upgradecore.engine;

import com.lzy.okgo.model.Progress;
import com.jaltetor.commonlib.utils.FileUtil;
import com.jaltetor.commonlib.utils.LogUtils;

import java.io.File;

final class ApkCopyTask implements Runnable {

    private DownloadProgressListener downloadWrapper;
    private File downloadedFile;
    private Progress progress;

    ApkCopyTask(DownloadProgressListener downloadWrapper, File downloadedFile, Progress progress) {
        this.downloadWrapper = downloadWrapper;
        this.downloadedFile = downloadedFile;
        this.progress = progress;
    }

    @Override
    public void run() {
        try {
            // The same file name is used for every download, so the destination depends only on
            // the target directory.
            File targetFile = new File(UpdateNetHelper.getDownloadDir(downloadWrapper.targetDir), "download.apk");
            //把下载完成的文件拷贝到目标文件夹
            FileUtil.copyFileUsingFileChannels(downloadedFile, targetFile);
            // If permission can't be granted, the listener receives onError instead of onFinish.
            if (!FileUtil.grantFilePermission(targetFile.getAbsolutePath())) {
                downloadWrapper.onError(progress);
                return;
            }
            LogUtils.d("UpdateNetHelper", "targetFile status is:" + (targetFile.exists() ? "ready" : "not ready"));
            LogUtils.d("UpdateNetHelper", "downloadListener status is:" + (downloadWrapper.listener != null ? "ready" : "not ready"));
            // The task is removed only after the copy has completed, so the source file is still
            // present while it is copied. The log line after this reports whether the source file
            // remains.
            downloadWrapper.task.remove(true);
            LogUtils.d("UpdateNetHelper", "file status is:" + (downloadedFile.exists() ? "exit " : "not exists"));
            // The listener may be null; the copy and the task removal still happen.
            if (downloadWrapper.listener != null) {
                downloadWrapper.listener.onFinish(targetFile, progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
            downloadWrapper.onError(progress);
        }
    }
}
