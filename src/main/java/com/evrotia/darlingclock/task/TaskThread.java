package com.evrotia.darlingclock.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * The app's shared background thread; tasks run one after another in the order they fall due.
 */
public class TaskThread extends HandlerThread {

    private Handler handler;

    public TaskThread() {
        // Background priority keeps queued tasks from competing with the UI thread.
        super("darling_task_thread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * Runs the task on this thread after delayMillis (0 = as soon as possible). Must be called
     * after start().
     */
    public void post(TaskRunnable task, long delayMillis) {
        // Tasks with the same due time run in the order they were posted; the delay counts on the
        // uptime clock.
        getHandler().postDelayed(task, delayMillis);
    }

    private synchronized Handler getHandler() {
        if (handler == null) {
            // getLooper waits until the thread has started its loop.
            handler = new Handler(getLooper());
        }
        return handler;
    }
}
