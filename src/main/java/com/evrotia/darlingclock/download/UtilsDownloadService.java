/*
 * Runs as a bound service that hands clients an AIDL binder over a DownloadManager built in
 * onCreate, together with that manager's persistent store. Most binder methods look a task up
 * first in the manager's active tasks, then in its retry tasks, and fall back to a bean kept in
 * the store. A connectivity receiver is registered in onCreate and unregistered in onDestroy. It
 * requeues retry tasks when Wi-Fi is connected and starts downloads through MusicControl on each
 * connectivity change.
 */
package com.evrotia.darlingclock.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.MusicControl;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

public class UtilsDownloadService extends Service {

	/**
	 * Null until onCreate; binder calls dereference it, which relies on the system running
	 * onCreate before onBind hands out the binder.
	 */
	private DownloadManager taskManager = null;
	private ConnectivityReceiver receiver;

	IUtilsDownloadService.Stub binder = new IUtilsDownloadService.Stub() {

		/**
		 * 添加一个任务
		 */
		@Override
		public boolean addTask(UtilsDownloadBean bean) throws RemoteException {
			// An existing task is restarted only when its state is 7, and the call returns false
			// either way because nothing was added.
			DownloadTask temp = UtilsDownloadService.this.taskManager.findTask(bean.taskId);
			if (temp != null) {
				if (temp.bean.getDownloadState() == 7) {
					temp.restart();
				}
				return false;
			} else {
				temp = new DownloadTask(bean, UtilsDownloadService.this.getApplicationContext());
				UtilsDownloadService.this.taskManager.addTask(temp);
				// A new task goes to both the manager and the store, then the store is flushed to
				// persist it.
				UtilsDownloadService.this.taskManager.getStore().addTask(temp.bean);
				UtilsDownloadService.this.taskManager.getStore().flushTasks();
				return true;
			}
		}

		@Override
		public List getTaskList() throws RemoteException {
			return UtilsDownloadService.this.taskManager.getStore().getVisibleTasks();
		}

		@Override
		public List getCompletedTasks() throws RemoteException {
			return null;
		}

		@Override
		public List getDownloadingTasks() throws RemoteException {
			return UtilsDownloadService.this.taskManager.getStore().getDownloadingTasks();
		}

		@Override
		public List getTasksByKey(String keyword) throws RemoteException {
			return null;
		}

		@Override
		public List getPausedTasks() throws RemoteException {
			return null;
		}

		@Override
		public void registerCallback(long taskId, IUtilsDownloadCallback callback) throws RemoteException {
			// Detaches callback rather than attaching it; only tasks held by the manager are
			// searched, so a bean kept only in the store is not touched.
			DownloadTask task = taskManager.findTask(taskId);
			if (task == null) {
				task = taskManager.findRetryTask(taskId);
			}
			if (null != task) {
				task.bean.removeCallback(callback);
			}
		}

		/**
		 * 暂停任务
		 */
		@Override
		public void pauseTask(long taskId) throws RemoteException {
			taskManager.stopTask(taskId);
		}

		/**
		 * 移除任务，并通知回调
		 */
		@Override
		public boolean resumeTask(long taskId) throws RemoteException {
			// Returns false only when getTask finds no bean in the manager or the store.
			boolean result = false;

			UtilsDownloadBean bean = getTask(taskId);
			if (bean != null) {
				// The task is removed from both the manager and the store before callbacks are
				// notified.
				taskManager.removeTask(taskId);
				taskManager.getStore().removeTask(taskId);

				// 没有人关心回调吧
				if (bean.callbacks == null) {
					result = true;
				} else {
					// State 6 is set first, so every callback and the broadcast report it.
					bean.setDownloadState(6);
					int len = bean.callbacks.size();
					for (int i = 0; i < len; i++) {
						// Each callback's RemoteException is caught separately, so one dead client
						// does not stop the others from being told.
						try {
							bean.callbacks.get(i).onProgress(bean);
							bean.callbacks.get(i).onStateChanged(bean);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					taskManager.broadcastUpdate(bean);
					// 不要回调了。
					bean.callbacks.clear();
					result = true;
				}
			}
			return result;
		}

		/**
		 * 对列表中的每个任务ID调用 resumeTask
		 */
		@Override
		public boolean addTasks(List tasks) throws RemoteException {
			// Each element must be a Long task id, or the cast throws; individual results are
			// ignored and true is returned.
			int len = tasks.size();
			for (int i = 0; i < len; i++) {
				long taskId = (Long) tasks.get(i);
				resumeTask(taskId);
			}
			return true;
		}

		@Override
		public boolean deleteTask(final long taskId) throws RemoteException {
			// Only the manager's active tasks are searched, not its retry tasks; the result is
			// whatever pause returns.
			DownloadTask task = taskManager.findTask(taskId);
			if (task == null) {
				return false;
			}
			return task.pause();
		}

		@Override
		public void renameTask(long taskId, String newName) throws RemoteException {
		}

		@Override
		public void cancelTask(long taskId) throws RemoteException {
		}

		/**
		 * 获取下载任务，如果不存在，则从存储中读取
		 */
		@Override
		public UtilsDownloadBean getTask(long taskId) throws RemoteException {
			// Returns null when neither the manager nor the store has the id.
			DownloadTask task = taskManager.findTask(taskId);
			if (null == task) {
				task = taskManager.findRetryTask(taskId);
			}
			if (null != task) {
				return task.bean;
			} else {
				UtilsDownloadBean bean = taskManager.getStore().getTask(taskId);

				return bean;
			}
		}

		/**
		 * 注册回调，关联回调和任务
		 */
		@Override
		public long enqueue(long taskId, IUtilsDownloadCallback callback) {
			// addCallback skips a callback whose session id is already on the bean; when no task
			// or bean is found, the callback is dropped, and 0 is returned in every case.
			DownloadTask task = taskManager.findTask(taskId);
			if (null == task) {
				task = taskManager.findRetryTask(taskId);
			}
			if (null != task) {
				task.bean.addCallback(callback);
			} else {
				UtilsDownloadBean bean = taskManager.getStore().getTask(taskId);
				if (bean != null) {
					bean.addCallback(callback);
				}
			}
			return 0;
		}

		/**
		 * 重新开始任务；若任务只在存储中，则加入后暂停
		 * @param taskId
		 * @return
		 * @throws RemoteException
		 */
		@Override
		public boolean isDownloading(long taskId) throws RemoteException {
			DownloadTask task = taskManager.findTask(taskId);
			if (null == task) {
				task = taskManager.findRetryTask(taskId);
			}
			if (null != task) {
				// Status is reset to 0 before restart, and the method returns true on every path.
				task.setStatus(0);
				task.restart();
			} else {
				UtilsDownloadBean bean = taskManager.getStore().getTask(taskId);
				if (bean != null && addTask(bean)) {
					pauseTask(taskId);
				}
			}
			return true;
		}

		/**
		 * 判断该任务是否已经在暂停状态了
		 * @param taskId
		 * @return
		 * @throws RemoteException
		 */
		@Override
		public boolean isPaused(long taskId) throws RemoteException {
			// Returns the store's isTaskActive result for the id; the manager's tasks are not
			// consulted.
			boolean result = taskManager.getStore().isTaskActive(taskId);
			return result;
		}

		/**
		 * 切换任务状态：状态为3或1时暂停，否则重新开始；若任务只在存储中，则加入后暂停
		 * @param taskId
		 * @return
		 * @throws RemoteException
		 */
		@Override
		public boolean isCompleted(long taskId) throws RemoteException {
			DownloadTask task = taskManager.findTask(taskId);
			if (null == task) {
				task = taskManager.findRetryTask(taskId);
			}
			if (task == null) {
				UtilsDownloadBean bean = taskManager.getStore().getTask(taskId);
				if (bean != null && addTask(bean)) {
					pauseTask(taskId);
				}
			} else {
				// Whichever branch runs, true is returned, so callers cannot tell a pause from a
				// restart.
				if (task.bean.getDownloadState() != 3 && task.bean.getDownloadState() != 1) {
					task.setStatus(0);
					task.restart();
				} else {
					task.pause();
				}
			}
			return true;
		}

		/**
		 * 判断该包是否已经下载了
		 * @param pkg
		 * @return
		 * @throws RemoteException
		 */
		@Override
		public boolean containsUrl(String pkg) throws RemoteException {

			return taskManager.getStore().isPackageActive(pkg);
		}

		@Override
		public void deleteByUrl(String pkg) throws RemoteException {

		}

		@Override
		public void cancelByUrl(String pkg) throws RemoteException {

		}

		/**
		 * 通过类名反射获取回调实例，并注册到任务
		 * @param taskId
		 * @param classPath
		 * @return
		 * @throws RemoteException
		 */
		@Override
		public boolean updateFilePath(long taskId, String classPath) throws RemoteException {
			ClassLoader cls = getApplicationContext().getClassLoader();
			LogUtils2.log("UtilsDownloadService", "创建回调线程=" + Thread.currentThread().getName());
			Object instance = null;
			try {
				// The named class needs a static getInstance(Context) method, because it is
				// invoked with a null target; any reflection failure leaves instance null and the
				// method returns false.
				instance = cls.loadClass(classPath).getMethod("getInstance", new Class[] { Context.class })
						.invoke(null, getApplicationContext());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			if (instance == null) {
				return false;
			}
			// An object that is not an IUtilsDownloadCallback raises ClassCastException here,
			// which this method does not catch.
			enqueue(taskId, (IUtilsDownloadCallback) instance);
			return true;
		}

		@Override
		public Map getTaskMap() throws RemoteException {
			Map tasks = taskManager.getStore().getTasks();
			return tasks;
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The manager is built before the receiver is registered, so a connectivity broadcast
		// finds taskManager set.
		taskManager = new DownloadManager(getApplicationContext());

		receiver = new ConnectivityReceiver();
		IntentFilter filter = new IntentFilter();
		// 监听网络变化
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		unregisterReceiver(receiver);
	}

	class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || context == null) {
				return;
			}
			String action = intent.getAction();
			if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {

				// 网络连接改变
				ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = connManager.getActiveNetworkInfo();// 获得网络连接信息
				// The active-network result is replaced here, so only the Wi-Fi network's state
				// decides whether retries are requeued.
				wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
					// Retries are requeued only on a connected Wi-Fi network, while the
					// startDownload call below runs on every connectivity change.
					taskManager.requeueRetries();
				}
				// 开启下载
				MusicControl.startDownload(false, null);
			}
		}

	}
}
