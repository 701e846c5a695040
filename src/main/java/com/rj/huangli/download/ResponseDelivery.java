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
                handler.post(command);
            }
        };
    }

    public ResponseDelivery(Executor executor) {
        this.executor = executor;
    }

    public void postFinish(KiiDownloadRequest request) {
        executor.execute(new DeliveryTask(request, DeliveryTask.TYPE_FINISH, null));
    }

    public void postStart(KiiDownloadRequest request) {
        executor.execute(new DeliveryTask(request, DeliveryTask.TYPE_START, null));
    }

    public void postProgress(KiiDownloadRequest request) {
        executor.execute(new DeliveryTask(request, DeliveryTask.TYPE_PROGRESS, null));
    }

    public void postError(KiiDownloadRequest request, String errorCode) {
        executor.execute(new DeliveryTask(request, DeliveryTask.TYPE_ERROR, errorCode));
    }

    private class DeliveryTask implements Runnable {
        static final int TYPE_START = 0;
        static final int TYPE_PROGRESS = 1;
        static final int TYPE_ERROR = 2;
        static final int TYPE_FINISH = 3;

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
            switch (type) {
                case TYPE_START:
                    request.notifyProgress();
                    break;
                case TYPE_PROGRESS:
                    request.notifyComplete();
                    break;
                case TYPE_ERROR:
                    request.notifyFailed(errorCode);
                    break;
                case TYPE_FINISH:
                    request.notifyPrepared();
                    break;
            }
        }
    }
}
