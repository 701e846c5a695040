/*
 * TimerTask that, when its Timer fires, hands the wrapped runnable to ThreadPool2.executor, so the
 * work runs off the timer thread.
 */
package app.ads.util.task;

import java.util.TimerTask;

public final class DelayedTask extends TimerTask {
    public final Runnable task;

    public DelayedTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        ThreadPool2.executor.execute(task);
    }
}
