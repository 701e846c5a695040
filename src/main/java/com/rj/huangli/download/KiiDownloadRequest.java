/*
 * Describes one download: url, destination directory and file name, timeout, headers, priority and
 * listeners, plus progress and cancel state that the worker thread updates and reads. Data is
 * first written to the file name plus ".tmp" in the destination directory and renamed when the
 * download completes. Each notify method calls every registered listener in the order they were
 * added, and notifyDispatcher reports back to the RequestQueue set through setDispatcher.
 * compareTo orders requests in a priority queue by priority first, then by sequence.
 */
package com.rj.huangli.download;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.rj.huangli.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KiiDownloadRequest implements Comparable {

    /**
     * Declaration order sets the ordinal, LOW 0 up to IMMEDIATE 3, and comparePriority relies on
     * those ordinals.
     */
    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    /**
     * 请求优先级
     */
    private Priority priority = Priority.NORMAL;

    /**
     * 请求地址
     */
    private final String url;

    /**
     * 目标文件所在目录
     */
    private File destDir;

    private String fileName;

    private int timeout;

    private boolean finished = false;

    private boolean canceled = false;

    private long totalBytes;

    /**
     * Written by the download thread before each read and read by getProgress and notifyProgress.
     */
    private long downloadedBytes;

    /**
     * 下载状态监听器
     */
    private List<KiiListener> listeners = new ArrayList<>();

    private HashMap<String, String> headers = new HashMap<>();

    private static final int DEFAULT_TIMEOUT = 30000;

    private RequestQueue dispatcher;

    /**
     * Tie-breaker among requests of equal priority; it stays 0 until setSequence is called.
     */
    private int sequence = 0;

    public KiiDownloadRequest(String url, KiiListener listener) {
        this(url, null, listener);
    }

    public KiiDownloadRequest(String url, String name, KiiListener listener) {
        this(url, name, null, listener);
    }

    public KiiDownloadRequest(String url, String name, String dir, KiiListener listener) {
        this.url = url;
        // A null listener is ignored, so a request can start with no listeners.
        this.addListener(listener);
        this.timeout = DEFAULT_TIMEOUT;
        // A non-empty name wins; otherwise the name is derived from the url, e.g. a url ending in
        // "/files/app.apk" gives "app.apk".
        if (!TextUtils.isEmpty(name)) {
            fileName = deriveFileName(name);
        } else {
            fileName = deriveFileName(url);
        }
        if (TextUtils.isEmpty(dir)) {
            // With no directory given, the shared download directory is used.
            destDir = FileUtils.getDownloadDir();
        } else {
            destDir = new File(dir);
        }
    }

    public void addListener(KiiListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    private String deriveFileName(String url) {
        if (url == null) {
            // A null input falls back to the current time in milliseconds as the name.
            return String.valueOf(System.currentTimeMillis());
        } else {
            try {
                // lastIndexOf returns -1 when there is no slash, so the whole string becomes the
                // name.
                return url.substring(url.lastIndexOf("/") + 1);
            } catch (Exception e) {
                return String.valueOf(System.currentTimeMillis());
            }
        }
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public Priority getPriority() {
        return priority;
    }

    public KiiDownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public float getProgress() {
        // An unknown (-1) or zero total reports 0 instead of dividing by zero; 512 of 2048 bytes
        // gives 0.25.
        if (totalBytes <= 0) return 0;
        return downloadedBytes / (float) totalBytes;
    }

    public KiiDownloadRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * Returns the live map, so changes made by the caller affect the request.
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setDispatcher(RequestQueue dispatcher) {
        this.dispatcher = dispatcher;
    }

    public final int getSequence() {
        return sequence;
    }

    public final void setSequence(int seq) {
        this.sequence = seq;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() throws Exception {
        // Throws a checked Exception when either part is null; callers in the download path catch
        // it.
        if (destDir != null && fileName != null) {
            return new File(destDir, fileName).getAbsolutePath();
        }
        throw new Exception("path is null");
    }

    public String getTempFilePath() throws Exception {
        if (destDir != null && fileName != null) {
            // Lives next to the target with ".tmp" appended, e.g. "app.apk" becomes "app.apk.tmp".
            return new File(destDir, fileName + ".tmp").getAbsolutePath();
        }
        throw new Exception("path is null");
    }

    public void renameTempFile() {
        try {
            File tempFile = new File(getTempFilePath());
            if (tempFile.exists()) {
                // When no temp file exists nothing happens; the boolean result of renameTo is not
                // checked.
                tempFile.renameTo(new File(getFilePath()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void markFinished() {
        this.finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public void notifyDispatcher() {
        if (dispatcher != null) {
            // Does nothing for a request that never had a dispatcher set.
            dispatcher.finish(this);
        }
    }

    public void notifyPrepared() {
        for (KiiListener listener : listeners) {
            listener.onPrepared(this);
        }
    }

    public void notifyFailed(String failReason) {
        for (KiiListener listener : listeners) {
            listener.onFailed(this, failReason);
        }
    }

    public void notifyProgress() {
        for (KiiListener listener : listeners) {
            listener.onProgress(this, totalBytes, downloadedBytes);
        }
    }

    public void notifyComplete() {
        for (KiiListener listener : listeners) {
            listener.onComplete(this);
        }
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // A non-request argument throws ClassCastException.
        KiiDownloadRequest requestB = (KiiDownloadRequest) o;
        return comparePriority(requestB);
    }

    public int comparePriority(@NonNull KiiDownloadRequest requestB) {
        Priority priorityA = getPriority();
        Priority priorityB = requestB.getPriority();
        // When priorities differ, the higher ordinal sorts first: HIGH (2) against NORMAL (1)
        // gives 1 - 2 = -1. When they are equal, the lower sequence sorts first: 3 against 5 gives
        // -2.
        return priorityA == priorityB ? this.sequence - requestB.sequence : priorityB.ordinal() - priorityA.ordinal();
    }
}
