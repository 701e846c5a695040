/*
 * Worker thread that takes KiiDownloadRequests from a shared blocking queue one at a time and
 * streams each one over HttpURLConnection into a ".tmp" file next to the target. finishRequest
 * renames the temp file, posts completion through ResponseDelivery and hands the request back to
 * its dispatcher. failRequest posts the error, hands the request back, and deletes both the target
 * and the temp file. Progress is posted at most once per 100 ms, and only when the content length
 * is positive. quit sets a flag and interrupts; the loop checks the flag only when take is
 * interrupted.
 */
package com.rj.huangli.download;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;

/**
 * 负责从请求队列中不断取出请求进行下载。
 */
public class DownloadThread extends Thread {

    private final BlockingQueue<KiiDownloadRequest> queue;
    /**
     * volatile because quit runs on another thread while run reads the flag on this one.
     */
    private volatile boolean quitRequested = false;
    private static final int BUFFER_SIZE = 4096;
    /**
     * Shared across successive requests on this thread, so the 100 ms spacing also applies across
     * the boundary between two downloads.
     */
    private long lastProgressTime;
    private ResponseDelivery callback;

    public DownloadThread(BlockingQueue<KiiDownloadRequest> queue, ResponseDelivery callback) {
        this.queue = queue;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Lowers this thread's scheduling priority so downloads compete less with foreground work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            KiiDownloadRequest request;
            try {
                // 1. 从队列中取出请求
                request = queue.take();
            } catch (InterruptedException e) {
                // An interrupt without quit having been called just goes back to waiting on the
                // queue.
                if (quitRequested) return;
                continue;
            }
            try {
                // A request canceled while it waited in the queue is reported as a failure, and
                // its files are deleted without any connection being made.
                if (request.isCanceled()) {
                    failRequest(request, "request has been canceled");
                    continue;
                }
                // 2. 执行请求
                executeRequest(request);
            } catch (Exception e) {
                // 3. 处理异常
                failRequest(request, e.getMessage());
            }

        }
    }

    /***
     * 终止下载线程
     */
    public void quit() {
        // 1.修改标志位，在异常中根据该标志位判断线程是否退出
        quitRequested = true;
        // 2.中断线程，让没有请求执行的线程放弃阻塞
        interrupt();
    }

    /***
     * 请求处理之前通知下载监听器
     * @param request
     */
    private void notifyPrepared(KiiDownloadRequest request) {
        if (null != request) {
            try {
                request.notifyPrepared();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 执行完成后发送下载完成消息并且把临时文件名称修改为目标文件名称
     * @param request
     */
    private void finishRequest(KiiDownloadRequest request) {
        // The rename happens before completion is posted, so the final file already exists at
        // getFilePath when listeners hear of it.
        if (null != request) {
            request.renameTempFile();
        }
        // With no callback, completion is not posted, but the dispatcher is still notified below.
        if (null != callback) {
            callback.postComplete(request);
        }

        if (null != request) {
            request.notifyDispatcher();
        }
    }

    /***
     * 下载失败的处理，发送下载失败消息，并删除目标文件和临时文件
     * @param request
     * @param errorMessage
     */
    private void failRequest(KiiDownloadRequest request, String errorMessage) {
        if (null != callback) {
            callback.postError(request, errorMessage);
        }
        if (null != request) {
            request.notifyDispatcher();
        }
        // Runs after the notifications and removes both the old complete file and any partial temp
        // file, so a failed request leaves neither on disk.
        deleteFiles(request);
    }

    /***
     * 下载进度处理，最多每 100ms 通过 callback 发送一次
     * @param request
     */
    private void reportProgress(KiiDownloadRequest request) {
        long now = SystemClock.elapsedRealtime();
        // The gap must be strictly more than 100 ms. Because lastProgressTime starts at 0, the
        // first call posts; a call 50 ms later is skipped and one 150 ms after the last post goes
        // out.
        if (null != callback && now - lastProgressTime > 100) {
            lastProgressTime = now;
            callback.postProgress(request);
        }
    }

    /***
     * 初始化Http Url Connection 连接
     * @param url
     * @param request
     * @return
     * @throws IOException
     */
    private HttpURLConnection createConnection(URL url, @NonNull KiiDownloadRequest request) throws IOException {
        HttpURLConnection connection = openConnection(url);

        // The same value bounds both connecting and each read; it defaults to 30000 ms in the
        // request.
        int timeOutMs = request.getTimeout();

        connection.setConnectTimeout(timeOutMs);
        connection.setReadTimeout(timeOutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        return connection;
    }

    protected HttpURLConnection openConnection(@NonNull URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Copies the process-wide redirect setting onto this connection. The method is protected,
        // so a subclass can supply a differently configured connection.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        return connection;
    }

    private boolean isSuccessCode(int statusCode) {
        // 200 OK and 206 Partial Content both count as success; any other code fails the request
        // with a generic message.
        return statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL;
    }

    /**
     * 执行请求
     * @param request
     */
    private void executeRequest(KiiDownloadRequest request) {
        if (request == null) {
            failRequest(null, "request invalid");
            return;
        }
        String downloadUrl = request.getUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            failRequest(request, "request invalid");
            return;
        }
        HttpURLConnection connection = null;
        try {
            // 1.获取访问路径
            URL url = new URL(downloadUrl);
            // 2.创建一个Map拷贝Http请求头
            HashMap<String, String> headers = new HashMap<>();

            // The request's headers are copied into a local map, and the loop below walks that
            // copy, not the request's own map.
            headers.putAll(request.getHeaders());

            connection = createConnection(url, request);

            for (String key : headers.keySet()) {
                // addRequestProperty appends to any value already set for the key instead of
                // replacing it.
                connection.addRequestProperty(key, headers.get(key));
            }
            //开始访问
            int responseCode = connection.getResponseCode();
            if (responseCode == -1) {
                // -1 is returned by getResponseCode() if the response code could not be retrieved.
                // Signal to the caller that something was wrong with the connection.
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            // onResponse runs first so totalBytes is set before downloadToFile uses it to decide
            // whether to report progress.
            if (isSuccessCode(responseCode)) {
                onResponse(request, connection);
                downloadToFile(request, connection);
            } else {
                failRequest(request, "response error");
            }

        } catch (Exception e) {
            // 4.异常处理
            failRequest(request, e.getMessage());
        } finally {
            // 5.释放连接
            if (connection != null) {
                // Runs on both the success and the failure paths once a connection was created.
                connection.disconnect();
            }
        }
    }

    private void downloadToFile(KiiDownloadRequest request, HttpURLConnection connection) {
        if (null == request || null == connection) {
            failRequest(request, "request is null or connection is null");
            return;
        }
        InputStream in = null;
        FileOutputStream out = null;
        int downloadedBytes = 0;
        // Any earlier target file or leftover temp file is deleted first, so each attempt starts
        // from an empty temp file even though the stream below opens in append mode.
        deleteFiles(request);
        File tempFile = null;
        try {
            tempFile = new File(request.getTempFilePath());
            if (!tempFile.exists()) {
                try {
                    // false means the file appeared between the exists check and creation; that
                    // counts as a failure.
                    if (!tempFile.createNewFile()) {
                        failRequest(request, "Error connectInputStream creating destination file :" + tempFile.getAbsolutePath());
                        return;
                    }
                } catch (IOException e) {
                    failRequest(request, "Error connectInputStream creating destination file :" + tempFile.getAbsolutePath());
                    return;
                }
            }
            in = connection.getInputStream();
            if (null == in) {
                failRequest(request, "connect get input stream error");
                return;
            }
            out = new FileOutputStream(tempFile, true);
            byte[] buffer = new byte[BUFFER_SIZE];
            while (true) {
                // Cancellation is checked before every read, so a cancel takes effect within one
                // buffer of at most 4096 bytes.
                if (request.isCanceled()) {
                    failRequest(request, "request canceled");
                    return;
                }
                // The count is stored before the read, so reported progress trails by one buffer:
                // during the fourth 4096-byte read the request shows 12288 bytes.
                request.setDownloadedBytes(downloadedBytes);

                int length = in.read(buffer);

                // totalBytes is -1 when the server sent no content length, and then no progress is
                // posted at all; only a positive length enables reporting.
                if (request.getTotalBytes() != -1 && request.getTotalBytes() > 0) {
                    reportProgress(request);
                }

                // End of stream is checked after the progress report, so the final report can
                // already carry the full byte count.
                if (length == -1) break;

                out.write(buffer, 0, length);

                downloadedBytes += length;

            }
            // Flushing and syncing before finishRequest puts the bytes on storage before the temp
            // file is renamed.
            flushAndSync(out);
            finishRequest(request);
        } catch (Exception e) {
            // Any exception while writing is replaced by this fixed message, so the original cause
            // does not reach the listener.
            failRequest(request, "Error connect Input Stream I/O operation");
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private void flushAndSync(FileOutputStream out) {
        if (out != null) {
            try {
                out.flush();
                out.getFD().sync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 访问之后的处理
     * @param request
     * @param connection
     */
    private void onResponse(@NonNull KiiDownloadRequest request, @NonNull HttpURLConnection connection) {
        // getContentLength returns an int, which is -1 when the length is unknown or too large for
        // an int.
        request.setTotalBytes(connection.getContentLength());
        notifyPrepared(request);
    }

    /***
     * 删除文件
     * @param request
     */
    private void deleteFiles(KiiDownloadRequest request) {
        if (null == request) return;
        File file;
        try {
            // getFilePath throws when the directory or name is missing; that is caught here so
            // deleting the temp file is still attempted.
            file = new File(request.getFilePath());
            // The isFile check means a directory at that path is never deleted.
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            file = new File(request.getTempFilePath());
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
