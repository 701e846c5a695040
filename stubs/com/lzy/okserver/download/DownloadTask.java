// Stand-in for OkServer's DownloadTask (com.lzy.net:okserver, not served by any registry): downloads
// one URL into a folder over OkGo's okhttp client on a background thread and tells its listeners
// on the main thread (start, progress, error or finish); remove() deletes the file.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

public class DownloadTask implements Runnable {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final Progress progress = new Progress();
    private final GetRequest<File> request;
    private final List<DownloadListener> listeners = new ArrayList<>();

    public DownloadTask(String tag, GetRequest<File> request) {
        this.request = request;
        progress.tag = tag;
        progress.url = request.getUrl();
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.add(listener);
        return this;
    }

    public void start() {
        EXECUTOR.execute(this);
    }

    public void remove(boolean isDeleteFile) {
        if (isDeleteFile && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        post(3);
    }

    @Override
    public void run() {
        File file = new File(progress.folder, progress.fileName);
        progress.filePath = file.getAbsolutePath();
        progress.status = Progress.LOADING;
        post(0);
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request.generateRequest()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            progress.totalSize = response.body().contentLength();
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
                    post(1);
                }
            }
            progress.fraction = 1;
            progress.status = Progress.FINISH;
            post(4);
        } catch (Exception e) {
            progress.exception = e;
            progress.status = Progress.ERROR;
            post(2);
        }
    }

    private void post(int event) {
        MAIN.post(() -> {
            for (DownloadListener listener : listeners) {
                switch (event) {
                    case 0: listener.onStart(progress); break;
                    case 1: listener.onProgress(progress); break;
                    case 2: listener.onError(progress); break;
                    case 3: listener.onRemove(progress); break;
                    default: listener.onFinish(new File(progress.filePath), progress); break;
                }
            }
        });
    }
}
