/*
 * Keeps one shared binding to the local download service and forwards download requests to it
 * through its binder interface. Each call that changes the service is wrapped in a Runnable. It
 * runs at once when the binder is connected; otherwise it is queued and a bind is started, and the
 * connection callback drains the queue in arrival order once the binder arrives. Queries that need
 * an answer at once do not queue and fall back to null or false while unbound. The task methods
 * work through the single instance made by getInstance, so getInstance must be called first.
 */
package com.evrotia.darlingclock.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;

import com.jb.ga0.commerce.util.Machine;

import java.util.LinkedList;
import java.util.Queue;

public class DownloadServiceClient {
    /**
     * Built once, when the class loads, from the external storage root, with a trailing slash so
     * file names can be appended directly.
     */
    public static final String downloadDir = Environment.getExternalStorageDirectory() + "/DarlingClock/download/";

    /**
     * Binder proxy, null until onServiceConnected and again after a disconnect; every task method
     * checks it to decide between running now and queueing.
     */
    private IUtilsDownloadService service;
    /**
     * Work waiting for the binder, kept first in, first out.
     */
    private Queue<Runnable> pendingTasks = new LinkedList<Runnable>();
    private Context context = null;

    /**
     * Default status callback, taken from the first getInstance call only; download attaches it to
     * beans that carry no callbacks of their own.
     */
    private IUtilsDownloadCallback callback;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the proxy first makes new requests queue instead of calling a dead binder,
            // and rebinding lets that queued work run when the service comes back.
            service = null;
            bindService();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder bd) {
            service = IUtilsDownloadService.Stub.asInterface(bd);
            // Drains everything queued while unbound, in the order it was added; yielding between
            // tasks gives other threads a turn during a long drain.
            Runnable task = pendingTasks.poll();
            while (task != null) {
                task.run();
                Thread.yield();
                task = pendingTasks.poll();
            }
        }
    };

    private DownloadServiceClient(Context context) {
        this.context = context;
    }

    private static DownloadServiceClient instance;

    /**
     * Creates and binds the instance on the first call only; later calls return it unchanged and
     * ignore both their context and their callback. Binding completes asynchronously, so the
     * binder is usually still null right after the first call.
     */
    public static synchronized DownloadServiceClient getInstance(Context context, IUtilsDownloadCallback callback) {
        if (instance == null) {
            instance = new DownloadServiceClient(context);
            instance.bindService();
            instance.callback = callback;
        }
        return instance;

    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; a failure to bind is printed and swallowed,
     * and queued work then stays waiting.
     */
    private void bindService() {
        try {
            Intent intent = new Intent(context, UtilsDownloadService.class);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the directory, the bean's url, its task id and a zip suffix with no separators, e.g.
     * url "abc" and taskId 42 give downloadDir + "abc42.zip".
     */
    public static String getDownloadPath(final UtilsDownloadBean bean) {
        return downloadDir + bean.url + bean.taskId + ".zip";
    }

    /**
     * Does nothing if getInstance has not yet created the instance. A missing path and id are
     * written onto the bean itself before it is sent, and the id falls back to the current time in
     * milliseconds.
     */
    public static void download(final UtilsDownloadBean bean, Context context) {
        if (instance == null) {
            return;
        }
        if (!Machine.isNetworkOK(instance.context)) {
        }
        if (bean.path == null) {// 下载路径
            bean.path = getDownloadPath(bean);
        }
        if (bean.taskId == 0) {// 任务标识
            bean.taskId = System.currentTimeMillis();
        }
        // 下载状态回调函数
        if (bean.callbacks.size() <= 0 && instance.callback != null) {
            // Only beans with an empty callback list get the default one, so a list supplied by
            // the caller is left as it is.
            bean.callbacks.add(instance.callback);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Callbacks are registered only when the service accepts the task; each
                    // registration runs directly here because the binder is connected at this
                    // point.
                    if (instance.service.addTask(bean)) {
                        int size = bean.callbacks.size();
                        for (int i = 0; i < size; i++) {
                            registerCallback(bean.taskId, bean.callbacks.get(i));
                        }
                        instance.service.cancelByUrl(bean.url);
                        instance.service.pauseTask(bean.taskId);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        // The bean is read when the Runnable runs, not when it is queued, so changes made to it in
        // the meantime reach the service.
        if (instance.service == null) {
            instance.enqueue(task);
        } else {
            task.run();
        }
    }

    /**
     * Synchronized so that queueing from several threads does not corrupt the list; each call also
     * requests a bind so the queue gets drained even if no bind is in progress.
     */
    private synchronized void enqueue(Runnable task) {
        pendingTasks.offer(task);
        bindService();
    }

    /**
     * Follows the same run-now-or-queue rule as download, keyed only by the task id.
     */
    public static void cancelTask(final long id) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    instance.service.isCompleted(id);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        if (instance.service == null) {
            instance.enqueue(task);
        } else {
            task.run();
        }
    }

    public static void deleteTask(final long id) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    instance.service.resumeTask(id);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        if (instance.service == null) {
            instance.enqueue(task);
        } else {
            task.run();
        }
    }

    /**
     * Hands the task id and callback to the service's enqueue call, either immediately or once
     * bound. The return value is 0L in every case.
     */
    public static long registerCallback(final long taskId, final IUtilsDownloadCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    instance.service.enqueue(taskId, callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        if (instance.service == null) {
            instance.enqueue(task);
        } else {
            task.run();
        }
        return 0L;
    }

    /**
     * Returns null without queueing when the binder is not connected or the remote call fails, so
     * callers must handle null.
     */
    public static UtilsDownloadBean getTask(final long taskId) {
        UtilsDownloadBean listener = null;
        if (instance.service != null) {
            try {
                listener = instance.service.getTask(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return listener;

    }

    /**
     * Reports false when unbound or on a remote failure; otherwise returns the service's answer
     * for this id.
     */
    public static boolean isTaskExist(long taskId) {
        boolean isTaskExist = false;
        if (instance.service != null) {
            try {
                isTaskExist = instance.service.isPaused(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isTaskExist;
    }
}
