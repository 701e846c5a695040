/*
 * Describes one download: its source URL, target directory and file name, timeout, request
 * headers, listeners, progress counters and a cancel flag. The constructor derives a file name and
 * a directory when none are given. compareTo orders tasks by priority and then by sequence, so a
 * queue using natural ordering hands out higher priorities first.
 */
package app.download;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util.AdUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadTask implements Comparable {

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE;
    }

    public final String url;// Download link
    public String fileName;// file name
    public File directory; // download directory
    /**
     * Applied as both the connect and the read timeout when the connection is opened; the
     * constructor sets 30000.
     */
    public int timeout;// milliseconds
    public long totalBytes;// total size of download content
    public long downloadedBytes;// downloaded size
    /**
     * Polled before a task starts and before every buffer read, so setting it stops a running
     * download within one read.
     */
    public boolean canceled = false;// 是否取消
    public List<DownloadListener2> listeners = new ArrayList<>();// 下载监听集合
    public HashMap<String, String> headers = new HashMap<>();// 请求头
    public Priority priority = Priority.NORMAL;
    /**
     * When set, it is told to finish this task once the task completes or fails.
     */
    public DownloadDispatcher dispatcher;
    /**
     * Breaks ties between equal priorities; the lower value is taken first.
     */
    public int sequence;

    public DownloadTask(String url, String fileName, String dir, DownloadListener2 listener) {
        this.url = url;
        addListener(listener);
        timeout = 30000;
        // A given name still passes through fileNameFromUrl, which keeps only the text after the
        // last slash, so "dir/app.apk" becomes "app.apk".
        this.fileName = !TextUtils.isEmpty(fileName) ? fileNameFromUrl(fileName) : fileNameFromUrl(url);
        this.directory = TextUtils.isEmpty(dir) ? AdUtils.getDownloadDir() : new File(dir);
    }

    /**
     * Data is written to this ".tmp" file beside the final file and renamed to the final name on
     * completion.
     */
    public String getTempFilePath() throws Exception {
        if (directory == null || fileName == null) {
            throw new Exception("path is null");
        }
        return new File(directory, (fileName + ".tmp")).getAbsolutePath();
    }

    /**
     * Throws the same checked Exception as getTempFilePath, routed through rethrow so no throws
     * clause is needed.
     */
    public String getFilePath() {
        try {
            if (directory == null || fileName == null) {
                throw new Exception("path is null");
            }
            return new File(directory, fileName).getAbsolutePath();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public void addListener(DownloadListener2 listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * With no slash, lastIndexOf gives -1 and the whole string is kept; a trailing slash yields an
     * empty name; a null input falls back to the current time in milliseconds.
     */
    public final String fileNameFromUrl(String url) {
        if (url != null) {
            try {
                return url.substring(url.lastIndexOf("/") + 1);
            } catch (Exception e) {
                // ignored
            }
        }
        return String.valueOf(System.currentTimeMillis());
    }

    @Override
    public int compareTo(@NonNull Object o) {
        DownloadTask other = (DownloadTask) o;
        Priority left = this.priority;
        Priority right = other.priority;
        // Example: this HIGH (ordinal 2) against other NORMAL (ordinal 1) gives 1 - 2 = -1, so the
        // higher priority sorts first; equal priorities with sequences 3 and 5 give -2, so the
        // earlier sequence wins.
        return left == right ?
                this.sequence - other.sequence :
                right.ordinal() - left.ordinal();
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable propagates unchanged; the return type only lets callers write "throw
        // rethrow(e)".
        throw (T) thrown;
    }

}
