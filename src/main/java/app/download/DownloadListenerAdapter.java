/*
 * Implements every DownloadListener2 callback as an empty method, so a subclass overrides only the
 * events it needs.
 */
package app.download;

public class DownloadListenerAdapter implements DownloadListener2 {

    @Override
    public void onPrepared(DownloadTask entity) {

    }

    @Override
    public void onProgress(DownloadTask entity, long totalBytes, long downloadedBytes) {

    }

    @Override
    public void onComplete(DownloadTask entity) {

    }

    @Override
    public void onFailed(DownloadTask entity, String msg) {

    }
}
