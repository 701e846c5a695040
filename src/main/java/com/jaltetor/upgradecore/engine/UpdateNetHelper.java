package com.jaltetor.upgradecore.engine;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;

/**
 * Downloads of upgrade packages: into the cache first, then copied (ApkCopyTask) to the package's
 * own folder under files/upgrade, which the upgrade FileProvider shares with the installer.
 */
final class UpdateNetHelper {

    /**
     * Creates the folder if it is absent; each version keeps its own folder, e.g.
     * files/upgrade/3.1.
     */
    static File getDownloadDir(String targetDir) {
        File dir = new File(new File(CommonUtil.getContext().getFilesDir(), "upgrade"), targetDir);
        dir.mkdirs();
        return dir;
    }

    /**
     * The URL is the OkDownload task's tag, so one URL maps to one task; taskName names the cached
     * file.
     */
    static void download(String url, String taskName, String targetDir, DownloadListener listener) {
        DownloadTask task = OkDownload.request(url, OkGo.<File>get(url))
                .folder(new File(CommonUtil.getContext().getCacheDir(), "upgrade").getAbsolutePath())
                .fileName(taskName);
        task.register(new DownloadProgressListener(url, taskName, listener, task, targetDir)).start();
    }
}
