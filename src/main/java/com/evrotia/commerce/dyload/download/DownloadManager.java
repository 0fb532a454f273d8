/*
 * Keeps one process-wide manager that runs download tasks on a fixed pool of two threads and
 * tracks the handler of each task in progress by task id. startDownload builds a handler,
 * registers it atomically, signals the wait event and queues it. pauseDownload and stopDownload
 * reach the registered handler through the map, and stopDownload falls back to deleting the stored
 * record when none is registered. Every handler shares the manager's context and database helper,
 * and removeHandler frees its id so the task can be started again.
 */
package com.evrotia.commerce.dyload.download;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理：为每个任务创建一个 DownloadHandler，在线程池中执行，并持有下载数据库。
 */
public class DownloadManager {

    /**
     * At most two handlers run at once; any further ones wait in the pool's queue until a thread
     * is free.
     */
    private static final int MAX_RUNNING_TASKS = 2;

    private static DownloadManager sInstance;

    private Context mContext;
    private DownloadDataBase mDbHelper;
    private ExecutorService mExecutor;
    /**
     * 进行中（等待或下载）的任务，按任务id。
     */
    private ConcurrentHashMap<Long, DownloadHandler> mHandlers = new ConcurrentHashMap<Long, DownloadHandler>();

    private DownloadManager(Context context) {
        // Holding the application context keeps the singleton from retaining a short-lived
        // context; the passed context is used only when none is returned.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDbHelper = DownloadDataBase.getsInstance(mContext);
        mExecutor = Executors.newFixedThreadPool(MAX_RUNNING_TASKS);
    }

    public static DownloadManager getsInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    // Later calls return this instance and ignore their context argument.
                    sInstance = new DownloadManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 开始下载：同一个id的任务已在进行中时不重复开始。
     */
    public void startDownload(DownloadTask task) {
        if (task == null || !task.isValid()) {
            return;
        }
        // The handler is built before the check so that putIfAbsent can register it in one atomic
        // step; if the id is already registered, this new handler is dropped unused.
        DownloadHandler handler = new DownloadHandler(mContext, mDbHelper, this, task);
        if (mHandlers.putIfAbsent(task.getId(), handler) != null) {
            return;
        }
        // The wait event is raised on the calling thread before queuing, so it always comes before
        // the handler can start on a pool thread.
        handler.onDownloadWait(task);
        mExecutor.execute(handler);
    }

    /**
     * 暂停下载，已下载的部分保留在数据库和文件中。
     */
    public void pauseDownload(long id) {
        DownloadHandler handler = mHandlers.get(id);
        if (handler != null) {
            handler.pause();
        }
    }

    /**
     * 停止下载；任务不在进行中时直接删除它的下载记录。
     */
    public void stopDownload(long id) {
        DownloadHandler handler = mHandlers.get(id);
        if (handler != null) {
            handler.stop();
        } else {
            // With no handler registered for the id, deleting the stored record is the whole stop.
            DownloadInfoTable.delete(mDbHelper, id);
        }
    }

    /**
     * 任务结束（完成、暂停、停止或失败）后由 DownloadHandler 调用。
     */
    public void removeHandler(DownloadHandler handler) {
        // The two-argument remove drops the entry only while it still maps to this handler, so an
        // ended handler cannot evict a newer one registered under the same id.
        mHandlers.remove(handler.getId(), handler);
    }
}
