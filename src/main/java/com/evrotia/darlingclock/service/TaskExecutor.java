package com.evrotia.darlingclock.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small pool for background jobs (uploads and the like) that should not wait behind the
 * app's shared task thread.
 */
public class TaskExecutor {

    /**
     * At most two jobs run at once; the rest wait in an unbounded queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
