package app.download;

/**
 * Per-task listener. onPrepared runs on the worker thread, and the other three are posted through
 * ResponseDelivery's handler.
 */
public interface DownloadListener2 {

    /**
     * preparing to download
     */
    void onPrepared(DownloadTask request);

    /**
     * download progress
     */
    void onProgress(DownloadTask request, long totalBytes, long downloadedBytes);

    /**
     * complete download task
     */
    void onComplete(DownloadTask request);

    /**
     * download failed
     */
    void onFailed(DownloadTask request, String errorMessage);

}
