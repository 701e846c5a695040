package com.jaltetor.commonlib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads for file work (copying, merging).
 */
public final class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool();
    /**
     * Tasks never queue: each runs at once on an idle or new thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
