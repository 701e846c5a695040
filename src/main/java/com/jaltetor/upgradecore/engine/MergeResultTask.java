/*
 * Delivers a merge result on the main thread. A non-null file that still exists counts as success,
 * and anything else as failure. It sends the matching event, calls the matching MergeCallback
 * method if a callback was set, and after that callback returns it sends a "merge" event whose
 * result field carries the outcome.
 */
package com.jaltetor.upgradecore.engine;

import com.jaltetor.upgradecore.statistics.StatisticsEngine;

import java.io.File;
import java.util.HashMap;

final class MergeResultTask implements Runnable {
    private MergeTask task;
    private File file;

    MergeResultTask(MergeTask mergeTask, File file) {
        this.task = mergeTask;
        this.file = file;
    }

    @Override
    public final void run() {
        HashMap<String, String> data = new HashMap<>();
        if (file != null && file.exists()) {
            data.put("result", "success");
            StatisticsEngine.onEvent(task.context, "app_upgrade_merge_success");
            if (task.callback != null) {
                task.callback.onSuccess(file);
            }
        } else {
            data.put("result", "failure");
            StatisticsEngine.onEvent(task.context, "app_upgrade_merge_failure");
            if (task.callback != null) {
                task.callback.onError();
            }
        }
        StatisticsEngine.onEvent(task.context, "merge", "", data);
    }
}
