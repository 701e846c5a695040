/*
 * Moves download callbacks onto another thread by wrapping each event in a DeliveryTask and
 * passing it to an Executor. With the Handler constructor, each task is posted to that Handler's
 * looper, so the request's notify methods run there in the order they were posted.
 */
package com.rj.huangli.download;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public class ResponseDelivery {

    private final Executor executor;

    public ResponseDelivery(final Handler handler) {
        executor = new Executor() {
            @Override
            public void execute(@NonNull Runnable command) {
                // handler.post queues the command instead of running it inline, so the caller
                // returns at once.
                handler.post(command);
            }
        };
    }

    public ResponseDelivery(Executor executor) {
        this.executor = executor;
    }

    public void postPrepared(KiiDownloadRequest request) {
        // The type code picks which notify method the task calls. errorCode is carried only for
        // errors and is null for the other three types.
        executor.execute(new DeliveryTask(request, DeliveryTask.TYPE_PREPARED, null));
    }

    public void postProgress(KiiDownloadRequest request) {
        executor.execute(new DeliveryTask(request, DeliveryTask.TYPE_PROGRESS, null));
    }

    public void postComplete(KiiDownloadRequest request) {
        executor.execute(new DeliveryTask(request, DeliveryTask.TYPE_COMPLETE, null));
    }

    public void postError(KiiDownloadRequest request, String errorCode) {
        executor.execute(new DeliveryTask(request, DeliveryTask.TYPE_ERROR, errorCode));
    }

    private class DeliveryTask implements Runnable {
        static final int TYPE_PROGRESS = 0;
        static final int TYPE_COMPLETE = 1;
        static final int TYPE_ERROR = 2;
        static final int TYPE_PREPARED = 3;

        private final KiiDownloadRequest request;
        private final int type;
        private final String errorCode;

        DeliveryTask(KiiDownloadRequest request, int type, String errorCode) {
            this.request = request;
            this.type = type;
            this.errorCode = errorCode;
        }

        @Override
        public void run() {
            // A type outside the four constants matches no case, so the task does nothing.
            switch (type) {
                case TYPE_PROGRESS:
                    request.notifyProgress();
                    break;
                case TYPE_COMPLETE:
                    request.notifyComplete();
                    break;
                case TYPE_ERROR:
                    request.notifyFailed(errorCode);
                    break;
                case TYPE_PREPARED:
                    request.notifyPrepared();
                    break;
            }
        }
    }
}
