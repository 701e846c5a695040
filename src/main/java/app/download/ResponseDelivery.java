/*
 * Wraps a Handler in an Executor so that download results posted from worker threads run on the
 * Handler's thread. DownloadThread creates DeliveryTask instances through an existing
 * ResponseDelivery, because the inner class is not static, and passes them to executor; each one
 * then calls the matching callback on every listener of its task.
 */
package app.download;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public class ResponseDelivery {

    public final Executor executor;

    public ResponseDelivery(final Handler handler) {
        executor = new Executor() {
            @Override
            public void execute(@NonNull Runnable runnable) {
                // Handler.post queues the runnable on the Handler's Looper thread instead of
                // running it here.
                handler.post(runnable);
            }
        };
    }

    /**
     * task call with different status
     * To dispatch request results in UiThread
     */
    public class DeliveryTask implements Runnable {
        public final DownloadTask task;
        public final int type;
        public final String message;

        public DeliveryTask(DownloadTask task, int type, String message) {
            this.task = task;
            this.type = type;
            this.message = message;
        }

        @Override
        public void run() {
            // Type codes: 0 progress, 1 complete, 2 failed, 3 prepared; any other value makes run
            // do nothing.
            switch (type) {
                //prepared dispatch
                case 3:
                    for (DownloadListener2 listener2 : task.listeners) {
                        listener2.onPrepared(task);
                    }
                    break;
                //complete dispatch
                case 1:
                    for (DownloadListener2 listener2 : task.listeners) {
                        listener2.onComplete(task);
                    }
                    break;
                // failed dispatch
                case 2:
                    for (DownloadListener2 listener2 : task.listeners) {
                        listener2.onFailed(task, message);
                    }
                    break;
                //progress dispatch
                case 0:
                    for (DownloadListener2 listener2 : task.listeners) {
                        // The byte counts are read from the task at run time, not captured when
                        // the task was posted.
                        listener2.onProgress(task, task.totalBytes, task.downloadedBytes);
                    }
                    break;
            }
        }
    }//end inner class

}
