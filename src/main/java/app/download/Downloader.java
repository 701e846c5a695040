/*
 * Static entry point for downloading APK files by url. getManager lazily creates one shared
 * DownloadManager, whose dispatcher receives the tasks. enqueue names the file after the url's MD5
 * hex digest plus ".apk", returns early for empty urls or urls already active, uses
 * defaultListener when none is given, and hands a new DownloadTask to the dispatcher. Toasts
 * report duplicates and starts when isToast is set. defaultListener installs the finished file and
 * shows a toast on failure.
 */
package app.download;

import app.ads.util.ToastCompat;

import app.util.AdUtils;

import android.text.TextUtils;

import java.security.MessageDigest;

public class Downloader {

    /**
     * volatile makes the double-checked locking below publish a fully built manager to other
     * threads.
     */
    public static volatile DownloadManager manager;

    public static DownloadManager getManager() {
        if (manager == null) {
            synchronized (DownloadManager.class) {
                if (manager == null) {
                    manager = new DownloadManager();
                }
            }
        }
        return manager;
    }

    // 将url转成32位MD5值
    public static String apkFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String fName = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so non-ASCII urls hash according to
                // that charset.
                md.update(url.getBytes());
                byte[] byteArray = md.digest();
                StringBuilder md5StrBuff = new StringBuilder("");
                // Bytes widen to signed ints; adding 256 maps -128..-1 to 128..255, so byte -1
                // becomes 255 and prints "ff".
                for (int b : byteArray) {
                    if (b < 0) {
                        b += 256;
                    }
                    // Pads values below 16, so 10 prints "0a"; each of the 16 digest bytes gives
                    // two characters, 32 in all.
                    if (b < 16) {
                        md5StrBuff.append("0");
                    }
                    md5StrBuff.append(Integer.toHexString(b));
                }
                fName = md5StrBuff.toString();
            } catch (Throwable e) {
                // ignored
            }
        }
        // A digest failure leaves fName null, so the result is null and enqueue returns without
        // queuing.
        return !TextUtils.isEmpty(fName) ? fName + ".apk" : null;
    }

    // 判断url是否已经在下载队列中了
    public static boolean isQueued(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean isQueued = false;
        DownloadDispatcher downloadDispatcher = getManager().dispatcher;
        if (downloadDispatcher != null) {
            if (!TextUtils.isEmpty(url)) {
                // Reads activeTasks under the same lock the dispatcher uses, which rejects
                // duplicates again when the task is enqueued.
                synchronized (downloadDispatcher.activeTasks) {
                    for (DownloadTask downloadTask : downloadDispatcher.activeTasks) {
                        if (downloadTask.url != null
                                && downloadTask.url.equals(url)) {
                            isQueued = true;
                            break;
                        }
                    }
                }
            }
        }
        return isQueued;
    }

    public static DownloadListenerAdapter defaultListener = new DownloadListenerAdapter() {
        @Override
        public void onComplete(DownloadTask entity) {
            try {
                // Any exception thrown while installing is swallowed, so a failed install gives no
                // feedback.
                AdUtils.installApk(entity.getFilePath());
            } catch (Throwable e) {
                // ignored
            }
        }

        @Override
        public void onFailed(DownloadTask entity, String msg) {
            ToastCompat.showToast("下载失败");
        }
    };

    public static void enqueue(String url, DownloadListenerAdapter listener, boolean isToast) {
        String fName = apkFileName(url);
        String dirPath = AdUtils.getDownloadDir().getAbsolutePath();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fName)) {
            return;
        }
        if (isQueued(url)) {
            if (isToast) {
                ToastCompat.showToast("已加入下载队列");
            }
            return;
        }
        if (listener == null) {
            listener = defaultListener;
        }
        DownloadTask downloadTask = new DownloadTask(url, fName, dirPath, listener);
        DownloadDispatcher downloadDispatcher = getManager().dispatcher;
        if (downloadDispatcher != null) {
            downloadDispatcher.enqueue(downloadTask);
        }
        if (isToast) {
            ToastCompat.showToast("开始下载...");
        }
    }

}
