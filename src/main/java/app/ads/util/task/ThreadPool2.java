package app.ads.util.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The ad SDK's background pool (database writes, uploads, start-up task) and a main-thread executor.
 */
public final class ThreadPool2 {

    /**
     * A cached pool starts a thread whenever none is idle, so tasks never wait behind each other.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * The same pool under a second name; shutting either down stops both.
     */
    public static final ExecutorService executor = EXECUTOR;

    /**
     * Posts each command to the main looper, so it runs later even when called from the main
     * thread.
     */
    public static final Executor mainExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private ThreadPool2() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
