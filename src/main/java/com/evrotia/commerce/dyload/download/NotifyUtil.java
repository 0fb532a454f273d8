/*
 * Fans each download event out to every listener in task.mListeners by wrapping the loop in a
 * Runnable and passing it to execute, which picks the thread. When the task wants main-thread
 * delivery and the caller is on another thread, the Runnable is posted to a shared main-looper
 * Handler, so listeners run later, in posting order. Otherwise they run at once on the calling
 * thread. The listener list is read when the Runnable runs, not when the event is raised.
 */
package com.evrotia.commerce.dyload.download;

import android.os.Handler;
import android.os.Looper;

/**
 * 把下载事件分发给任务的所有监听者；任务设置了 isNotifyOnUIThread 时在主线程回调。
 */
public class NotifyUtil {

    /**
     * Created on first need and reused for every later post.
     */
    private static Handler sMainHandler;

    public static void onWait(final DownloadTask task) {
        execute(task, new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadWait(task);
                }
            }
        });
    }

    public static void onStart(final DownloadTask task) {
        execute(task, new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadStart(task);
                }
            }
        });
    }

    public static void onConnecting(final DownloadTask task) {
        execute(task, new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadConnecting(task);
                }
            }
        });
    }

    public static void onConnected(final DownloadTask task) {
        execute(task, new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadConnected(task);
                }
            }
        });
    }

    public static void onComplete(final DownloadTask task) {
        execute(task, new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadComplete(task);
                }
            }
        });
    }

    public static void onPause(final DownloadTask task) {
        execute(task, new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadPause(task);
                }
            }
        });
    }

    public static void onStop(final DownloadTask task) {
        execute(task, new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadStop(task);
                }
            }
        });
    }

    public static void onRetry(final DownloadTask task, final int errCode, final String errMsg) {
        execute(task, new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    // errCode and errMsg are captured by the Runnable, so a posted callback gets
                    // the values passed to onRetry.
                    listener.onDownloadRetry(task, errCode, errMsg);
                }
            }
        });
    }

    public static void onFail(final DownloadTask task, final int errCode, final String errMsg) {
        execute(task, new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadFail(task, errCode, errMsg);
                }
            }
        });
    }

    /**
     * 在任务要求的线程上执行回调：主线程（isNotifyOnUIThread）或当前线程。
     */
    public static void execute(DownloadTask task, Runnable runnable) {
        // Example: an event raised from a download pool thread with isNotifyOnUIThread true is
        // posted; the same event raised on the main thread runs synchronously before execute
        // returns.
        if (task.isNotifyOnUIThread() && Looper.myLooper() != Looper.getMainLooper()) {
            // The class lock lets threads racing on the first post create only one Handler.
            synchronized (NotifyUtil.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
            sMainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
