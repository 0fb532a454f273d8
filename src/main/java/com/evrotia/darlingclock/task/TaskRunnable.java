package com.evrotia.darlingclock.task;

import com.evrotia.darlingclock.Utils.LogUtils2;

/**
 * A task for the shared TaskThread. An exception thrown by the task is logged here, so one failing
 * task does not end the thread that all other tasks share.
 */
public class TaskRunnable implements Runnable {

    private final Runnable task;

    public TaskRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Exception e) {
            LogUtils2.e("TaskRunnable", "task failed", e);
        }
    }
}
