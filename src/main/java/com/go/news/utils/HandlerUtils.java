package com.go.news.utils;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work on the main thread or on the module's worker thread. The worker is a single thread,
 * so store operations run one after another in the order they were posted.
 */
public class HandlerUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "news-worker");
            // A daemon thread, so the worker does not keep the process from ending.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void runOnWorkThread(Runnable runnable) {
        // Tasks run one at a time in posting order, so a task that blocks holds up every later
        // one.
        WORKER.execute(runnable);
    }

    /**
     * Runs at once when already on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs synchronously, so its effects are visible as soon as this returns.
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // Always posts to the main thread, even when called from it.
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * Posts an event to the default EventBus.
     */
    public static void postEvent(Object event) {
        // Each subscriber receives it on the thread its thread mode names.
        EventBus.getDefault().post(event);
    }
}
