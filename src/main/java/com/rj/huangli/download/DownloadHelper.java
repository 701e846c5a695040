/*
 * Static entry point to one lazily created DownloadManager. download ignores an empty url, returns
 * early for a url already queued, names the file after the url's MD5 plus ".apk", and enqueues a
 * KiiDownloadRequest aimed at the shared download directory. When the caller passes no listener, a
 * default one tries to install the finished file and shows a toast on failure. Every queue access
 * goes through getDownloader, so any thread can trigger creation of the manager.
 */
package com.rj.huangli.download;

import android.text.TextUtils;

import com.app.util.ToastUtils;
import com.rj.huangli.utils.ApkInstaller;
import com.rj.huangli.utils.FileUtils;
import com.rj.huangli.utils.Md5Utils;

import java.io.File;

/**
 * DownloadHelper 是下载工具的使用入口（静态帮助类）。
 *
 * <p>注意：</p>
 * <ul>
 *   <li>DownloadManager 通过双重检查锁定的单例模式懒加载。</li>
 *   <li>默认监听器在下载完成后会尝试安装 APK，并在失败时显示 toast；需要独立行为时请使用自定义监听器。</li>
 *   <li>主要的查询/操作有：{@link #download(String, KiiListenerAdapter, boolean)}、
 *       {@link #isQueued(String)}、以及 {@link #enqueueRequest(KiiDownloadRequest)}。</li>
 * </ul>
 */
public class DownloadHelper {

    /**
     * volatile so that a thread passing the unlocked null check in getDownloader sees a fully
     * constructed manager.
     */
    private static volatile DownloadManager downloader;

    private static KiiListenerAdapter defaultListener = new KiiListenerAdapter() {
        @Override
        public void onComplete(KiiDownloadRequest downloadRequest) {
            try {
                // Any error from installation is swallowed, so a file that cannot be installed
                // stays on disk and the caller gets no notice.
                ApkInstaller.installApk(new File(downloadRequest.getFilePath()));
            } catch (Throwable ignored) {

            }

        }

        @Override
        public void onFailed(KiiDownloadRequest downloadRequest, String param) {
            ToastUtils.showShort("下载失败");
        }
    };

    /**
     * 发起下载；listener 为空时使用默认监听器。
     */
    public static void download(String url, KiiListenerAdapter listener, boolean isFeedBack) {

        if (TextUtils.isEmpty(url)){
            return;
        }

        // A url the manager already holds is not queued a second time. With isFeedBack set, the
        // user still gets a toast, and the existing request keeps its own listener.
        if (isQueued(url)) {
            if (isFeedBack)
                ToastUtils.showShort("已加入下载队列");
            return;
        }
        // The name depends only on the url, so the same url always targets the same file; an empty
        // hash makes download return silently.
        String name = buildApkFileName(url);
        if (TextUtils.isEmpty(name)) return;
        if (null == listener) listener = defaultListener;
        // The directory is resolved on each call, and the request's own name handling uses the
        // md5-based name instead of the url's last segment.
        enqueueRequest(new KiiDownloadRequest(url, name, FileUtils.getDownloadDir().getAbsolutePath(), listener));
        if (isFeedBack)
            ToastUtils.showShort("开始下载...");
    }

    /**
     * Build the APK file name for a url.
     */
    public static String buildApkFileName(String url) {
        if (TextUtils.isEmpty(url)) return null;
        String md5 = Md5Utils.md5String(url);
        if (TextUtils.isEmpty(md5)) return null;
        return md5 + ".apk";
    }

    /**
     * 将请求入队以供下载。
     */
    public static void enqueueRequest(KiiDownloadRequest request) {
        if (request == null) return;
        getDownloader().add(request);
    }

    /**
     * 检查指定 URL 的请求是否已存在于下载队列中。
     */
    public static boolean isQueued(String url) {
        if (TextUtils.isEmpty(url)) return false;
        return getDownloader().hasRequest(url);
    }

    private static DownloadManager getDownloader() {
        if (downloader == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating a manager.
            synchronized (DownloadManager.class) {
                if (downloader == null) {
                    downloader = new DownloadManager();
                }
            }
        }
        return downloader;
    }
}
