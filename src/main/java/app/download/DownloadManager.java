/*
 * Creates a DownloadDispatcher and starts it as soon as the manager is constructed.
 */
package app.download;

public class DownloadManager {

    public DownloadDispatcher dispatcher;

    public DownloadManager() {
        dispatcher = new DownloadDispatcher();
        dispatcher.start();
    }

}
