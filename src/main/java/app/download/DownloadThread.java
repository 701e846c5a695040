/*
 * Worker thread that takes DownloadTasks from a shared blocking queue, fetches each URL over
 * HttpURLConnection and streams the body into the task's ".tmp" file, which is renamed to the
 * final name on success. Progress, completion and failure are posted through ResponseDelivery,
 * whose executor runs the listener callbacks on a Handler's thread, while onPrepared is called
 * directly on this thread. Both completeTask and failTask tell the task's dispatcher to finish it,
 * and failTask also deletes the final and temporary files.
 */
package app.download;

import android.os.Process;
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
import java.util.Map;
import java.util.concurrent.BlockingQueue;

public class DownloadThread extends Thread {

    public final BlockingQueue<DownloadTask> queue;
    public ResponseDelivery delivery;//返回结果分发接口
    public long lastProgressTime;
    public volatile boolean stopRequested = false;

    public DownloadThread(BlockingQueue<DownloadTask> queue, ResponseDelivery delivery) {
        this.queue = queue;
        this.delivery = delivery;
    }

    @Override
    public void run() {
        // Runs at background priority so downloads compete less with foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            DownloadTask task;
            try {
                // Blocks until a task is queued; an interrupt ends the thread only when
                // stopRequested was set beforehand, otherwise the loop simply waits again.
                task = queue.take();
            } catch (InterruptedException e) {
                if (stopRequested) {
                    return;
                }
                continue;
            }
            try {
                if (task.canceled) {
                    failTask(task, "request has been canceled");
                    continue;
                }
                executeRequest(task);
            } catch (Exception e) {
                // Any exception that escapes a task is reported as a failure, so the loop keeps
                // serving later tasks.
                failTask(task, e.getMessage());
            }
        }
    }

    public final void executeRequest(DownloadTask request) {
        if (request == null) {
            failTask(request, "request invalid");
            return;
        }
        String url = request.url;
        if (TextUtils.isEmpty(url)) {
            failTask(request, "request invalid");
            return;
        }
        HttpURLConnection connection = null;
        try {
            Map<String, String> headers = new HashMap<>();
            // The headers are copied into a fresh map before being added as request properties.
            headers.putAll(request.headers);
            connection = createConnection(new URL(url), request);
            for (String key : headers.keySet()) {
                connection.addRequestProperty(key, headers.get(key));
            }
            int responseCode = connection.getResponseCode();
            // getResponseCode returns -1 when the response is not valid HTTP; the thrown
            // IOException is caught below and its message becomes the failure message.
            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            // Only 200 and 206 count as success; any other code, including a redirect that was not
            // followed, ends as "response error".
            boolean hasResponseBody = responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL;
            if (!hasResponseBody) {
                failTask(request, "response error");
                return;
            }
            prepareDownload(request, connection);
            readResponse(request, connection);
        } catch (Exception e) {
            failTask(request, e.getMessage());
        } finally {
            if (connection != null) {
                // Runs on every path, including early returns, so the connection is always
                // released.
                connection.disconnect();
            }
        }
    }

    public final HttpURLConnection createConnection(URL url, @NonNull DownloadTask request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Copies the process-wide default follow-redirects setting onto this connection.
        boolean isFollowRedirects = HttpURLConnection.getFollowRedirects();
        connection.setInstanceFollowRedirects(isFollowRedirects);
        int timeoutMs = request.timeout;
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    public final void prepareDownload(@NonNull DownloadTask request, @NonNull HttpURLConnection connection) {
        // getContentLength returns -1 when the server sends no length, which later disables
        // progress reports.
        request.totalBytes = connection.getContentLength();
        try {
            // The try wraps the whole loop, so a listener that throws is only logged and stops the
            // later listeners, not the download.
            for (DownloadListener2 listener2 : request.listeners) {
                listener2.onPrepared(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void readResponse(DownloadTask request, HttpURLConnection connect) {
        if (request == null || connect == null) {
            failTask(request, "request is null or connection is null");
            return;
        }
        InputStream connectInputStream = null;
        FileOutputStream fos = null;
        try {
            // Clearing both files first makes every download start from zero bytes, even though
            // the stream below opens in append mode.
            deleteFiles(request);
            File file = new File(request.getTempFilePath());
            if (!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        failTask(request, "Error connectInputStream creating destination file :"
                                + file.getAbsolutePath());
                        return;
                    }
                } catch (IOException e) {
                    failTask(request, "Error connectInputStream creating destination file :"
                            + file.getAbsolutePath());
                    return;
                }
            }
            connectInputStream = connect.getInputStream();
            if (connectInputStream == null) {
                failTask(request, "connect get input stream error");
                return;
            }
            fos = new FileOutputStream(file, true);
            int currentBytes = 0;
            byte[] buffer = new byte[1024 * 4];
            while (true) {
                if (request.canceled) {
                    failTask(request, "request canceled");
                    return;
                }
                // The count is stored before the read, so a report shows the bytes written before
                // the current read; when the read returns -1 it shows the full total.
                request.downloadedBytes = currentBytes;
                int inBytes = connectInputStream.read(buffer);
                // Progress is reported only when the length is known; for a 10000-byte body the
                // 4096-byte buffer reads 4096, 4096 and 1808 bytes, then -1.
                if (request.totalBytes != -1 && request.totalBytes > 0) {
                    reportProgress(request);
                }
                if (inBytes == -1) {
                    break;
                }
                fos.write(buffer, 0, inBytes);
                currentBytes += inBytes;
            }
            try {
                fos.flush();
                // sync forces the written bytes to storage before the rename; a failure here is
                // only logged and the task still completes.
                fos.getFD().sync();
            } catch (IOException e) {
                e.printStackTrace();
            }
            completeTask(request);
        } catch (Exception e) {
            // Any I/O error during the copy is reported with this fixed message instead of the
            // exception's own message.
            failTask(request, "Error connect Input Stream I/O operation");
        } finally {
            closeQuietly(connectInputStream);
            closeQuietly(fos);
        }
    }

    /**
     * Tolerates null, and close errors are only logged, so both streams in the finally block are
     * always attempted.
     */
    public final void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void deleteFiles(DownloadTask request) {
        if (request == null) return;
        // 删除已下载文件和临时文件
        try {
            // Each file is removed in its own try, so an error on the final file does not prevent
            // removal of the temporary file.
            File file = new File(request.getFilePath());
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            File file = new File(request.getTempFilePath());
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void reportProgress(DownloadTask request) {
        long now = SystemClock.elapsedRealtime();
        // lastProgressTime is shared by every task this thread runs; example: reports at 1000 and
        // 1101 ms are posted, one at 1050 ms is skipped.
        if (delivery != null && (now - lastProgressTime > 100)) {
            lastProgressTime = now;// max 10 / 1s
            // 0 = progress
            delivery.executor.execute(delivery.new DeliveryTask(request, 0, null));
        }
    }

    public final void completeTask(DownloadTask request) {
        // 修改文件名称
        try {
            if (request != null) {
                File tmp = new File(request.getTempFilePath());
                if (tmp.exists()) {
                    // The result of renameTo is ignored, so completion is still reported if the
                    // rename fails.
                    tmp.renameTo(new File(request.getFilePath()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (delivery != null) {
            // 1 = complete
            ResponseDelivery.DeliveryTask task = delivery.new DeliveryTask(request, 1, null);
            delivery.executor.execute(task);
        }
        if (request != null && request.dispatcher != null) {
            request.dispatcher.finish(request);
        }
    }

    public final void failTask(DownloadTask request, String errorMessage) {
        if (delivery != null) {
            // 2 = failed
            ResponseDelivery.DeliveryTask task = delivery.new DeliveryTask(request, 2, errorMessage);
            delivery.executor.execute(task);
        }
        if (request != null && request.dispatcher != null) {
            request.dispatcher.finish(request);
        }
        // Deleting after delivering means listeners may be notified before the partial files are
        // gone.
        deleteFiles(request);
    }

}
