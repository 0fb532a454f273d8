/*
 * Schedules download tasks across three lists (waiting, running and retry) and acts as each task's
 * listener. It turns task events into bean state codes, remote callback calls and a broadcast
 * Intent. Tasks enter through addTask, move from waiting to running in startNextWaiting, and leave
 * through removeTask, which cancels them. A shared byte reservation rises when a task checks
 * storage and falls on completion, error or cancel, so concurrent downloads share one free-space
 * test. Completion and failure also pull the next waiting task.
 */
package com.evrotia.darlingclock.download;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.gau.go.gostaticsdk.utiltool.Machine;

import java.util.ArrayList;

/**
 * 下载管理
 * 
 */
public class DownloadManager implements DownloadTask.TaskListener {

	/**
	 * Tasks accepted but not yet started; startNextWaiting takes index 0, so they start in
	 * insertion order.
	 */
	private ArrayList<DownloadTask> waitingTasks = new ArrayList<DownloadTask>();
	private ArrayList<DownloadTask> runningTasks = new ArrayList<DownloadTask>();
	/**
	 * Tasks that used up their in-place retry in onError; they stay here until requeueRetries or
	 * onResume moves them.
	 */
	private ArrayList<DownloadTask> retryTasks = new ArrayList<DownloadTask>();
	private Context context;
	private DownloadStore store;

	/**
	 * Sum of totleSize for tasks that passed checkStorage and have not yet completed, failed or
	 * been cancelled; checkStorage clamps it at zero.
	 */
	private long reservedBytes = 0; // 即将下载文件由文件大小，预留内存

	/**
	 * One timestamp shared by all tasks, so the two-second throttle applies to the manager as a
	 * whole rather than to each download.
	 */
	protected long lastProgressTime;

	public DownloadManager(Context context) {
		super();
		this.store = new DownloadStore(context);
		this.context = context;
	}

	/**
	 * 添加下载应用程序
	 * 
	 * @param task
	 *            下载任务
	 * @return 是否添加成功
	 */
	public synchronized boolean addTask(DownloadTask task) {
		boolean success = true;
		if (task == null) {
			return false;
		}

		task.bean.setDownloadState(1);
		task.setListener(this);
		// A task whose id already waits or runs replaces it: the old one is cancelled and removed,
		// and the new task goes straight into the running list without being started. Otherwise
		// the new task is appended to waiting.
		DownloadTask existingTask = findTask(task.bean.taskId);
		if (existingTask != null) {
			existingTask.setListener(this);
			removeTask(existingTask.bean.taskId);
			runningTasks.add(task);
		} else {
			success = waitingTasks.add(task);
		}

		return success;
	}

	/**
	 * 重新启动运行中的指定任务，若未找到且有空位则启动下一个等待任务
	 * 
	 * @param downloadId
	 *            下载任务Id
	 */
	public void stopTask(long downloadId) {

		// If a running task has this id, it is re-queued and started again; start returns early
		// when the bean is already in state 3. Otherwise a waiting task starts only while fewer
		// than 16 are running.
		int len = runningTasks.size();

		for (int i = 0; i < len; i++) {
			DownloadTask task = runningTasks.get(i);
			if (task != null && task.bean.taskId == downloadId) {
				onQueued(task.bean);
				task.start();
				return;
			}
		}

		if (runningTasks.size() < 16) {
			startNextWaiting();
		}
	}

	/**
	 * 取出下一个等待中下载任务
	 * 
	 * @return
	 */
	private synchronized boolean startNextWaiting() {
		// Returns false only when the head of the waiting list is null; an empty list returns true
		// and starts nothing.
		boolean result = true;
		if (waitingTasks.size() > 0) {
			DownloadTask task = waitingTasks.remove(0);
			if (task != null) {
				task.bean.setDownloadState(1);
				onQueued(task.bean);
				runningTasks.add(task);
				task.start();
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 通过ID找到重试队列中的任务
	 * 
	 * @param id
	 *            下载任务Id
	 * @return DownloadTask
	 */
	public DownloadTask findRetryTask(long id) {
		int len = retryTasks.size();
		for (int i = 0; i < len; i++) {
			DownloadTask task = retryTasks.get(i);
			if (task != null && task.bean.taskId == id) {
				return task;
			}
		}
		return null;
	}

	/** 通过ID找到等待中或下载中任务 */
	public DownloadTask findTask(long id) {
		// Waiting tasks are searched before running ones; retry tasks are not searched here.
		int len = waitingTasks.size();
		for (int i = 0; i < len; i++) {
			DownloadTask task = waitingTasks.get(i);
			if (task != null && task.bean.taskId == id) {
				return task;
			}
		}

		len = runningTasks.size();
		for (int i = 0; i < len; i++) {
			DownloadTask task = runningTasks.get(i);
			if (task != null && task.bean.taskId == id) {
				return task;
			}
		}

		return null;
	}

	/** 移除任务 */
	public void removeTask(long id) {
		// Removes at most one match from each list and cancels it first; cancel notifies the
		// task's listener unless the bean is in state 5.
		synchronized (this) {
			int len = runningTasks.size();
			for (int i = 0; i < len; i++) {
				DownloadTask task = runningTasks.get(i);
				if (task != null && task.bean.taskId == id) {
					task.cancel();
					runningTasks.remove(task);
					break;
				}
			}

			len = waitingTasks.size();
			for (int i = 0; i < len; i++) {
				DownloadTask task = waitingTasks.get(i);
				if (task != null && task.bean.taskId == id) {
					task.cancel();
					waitingTasks.remove(task);
					break;
				}
			}

			len = retryTasks.size();
			for (int i = 0; i < len; i++) {
				DownloadTask task = retryTasks.get(i);
				if (task != null && task.bean.taskId == id) {
					task.cancel();
					retryTasks.remove(task);
					break;
				}
			}
		}
	}

	/** 下载任务完成 */
	@Override
	public void onComplete(UtilsDownloadBean bean) {
		// The storage reservation is released, then the task leaves the lists and the persistent
		// store, and the next waiting task starts before callbacks run.
		reservedBytes -= bean.totleSize;
		bean.setDownloadState(5);
		removeTask(bean.taskId);
		store.removeTask(bean.taskId);
		startNextWaiting();

		if (bean.callbacks != null) {
			int len = bean.callbacks.size();
			for (int i = 0; i < len; i++) {
				try {
					if (bean.callbacks.get(i) != null) {
						bean.callbacks.get(i).onDownloadComplete(bean);
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		bean.callbacks.clear();
		broadcastUpdate(bean);
	}

	/** 下载失败 */
	@Override
	public void onError(UtilsDownloadBean bean, int error) {
		reservedBytes -= bean.totleSize;
		DownloadTask task = findTask(bean.taskId);
		if (task != null && task.bean != null) {
			task.bean.setDownloadState(11);
		}
		if (bean != null) {
			bean.setDownloadState(11);
		}

		// 错误次数小于最大重试次数，重新开始下载任务
		if (task != null) {
			// status counts in-place retries. With the limit of 1, the first error restarts the
			// task (status 0 to 1) and returns without notifying callbacks. A second error resets
			// status to 0 and parks the task in the retry list.
			int retries = task.getStatus();
			if (retries < 1) {
				task.setStatus(retries + 1);
				task.restart();
				return;
			}
		}

		if (task != null) {
			task.setStatus(0);
			removeTask(bean.taskId);
			retryTasks.add(task);
		}

		// Each callback gets onError with this result object, then onDownloadFailed; an exception
		// from one callback does not stop the rest.
		UtilsErrorDispatchResult result = new UtilsErrorDispatchResult();
		if (bean.callbacks != null) {
			int len = bean.callbacks.size();
			for (int i = 0; i < len; i++) {
				try {
					IUtilsDownloadCallback callback = bean.callbacks.get(i);
					if (callback != null) {
						callback.onError(bean, error, result);
						callback.onDownloadFailed(bean);
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		broadcastUpdate(bean);
		startNextWaiting();
	}

	/** 更新下载进度 */
	@Override
	public void onProgress(final UtilsDownloadBean bean) {

		// The resume position is saved on every event, including those the throttle below skips.
		bean.saveResumePos(); // 进度条的百分比会变

		// 更新频率:每两秒更新一次
		long currentTime = System.currentTimeMillis();
		// Example: after a notification at time t, an event at t+1500 ms is skipped and one at
		// t+2100 ms notifies.
		if (currentTime - lastProgressTime >= 2000L) {
			lastProgressTime = currentTime;
			// remove unnecessary updates to remote callbacks
			if (bean.getProgress() <= 0) {
				// The timestamp is already updated, so a zero-progress event still uses up the
				// two-second window.
				return;
			}

			if (bean.callbacks != null) {
				int len = bean.callbacks.size();
				for (int i = 0; i < len; i++) {
					try {
						if (bean.callbacks.get(i) != null) {
							bean.callbacks.get(i).onProgress(bean);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			broadcastUpdate(bean);
		}

	}

	/** 下载开始 */
	@Override
	public void onStart(UtilsDownloadBean bean) {
		// DownloadTask.start reads state 3 to avoid spawning a second thread.
		bean.setDownloadState(3);

		if (bean.callbacks != null) {
			int len = bean.callbacks.size();
			for (int i = 0; i < len; i++) {
				try {
					if (bean.callbacks.get(i) != null) {
						bean.callbacks.get(i).onDownloadStart(bean);
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		broadcastUpdate(bean);
	}

	/** 下载暂停 */
	@Override
	public void onPause(UtilsDownloadBean bean) {
		// Pause and cancel both set state 7.
		bean.setDownloadState(7);
		if (bean.callbacks != null) {
			int len = bean.callbacks.size();
			for (int i = 0; i < len; i++) {
				try {
					if (bean.callbacks.get(i) != null) {
						bean.callbacks.get(i).onDownloadPaused(bean);
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		broadcastUpdate(bean);
	}

	/** 将任务移回下载队列 */
	@Override
	public void onResume(UtilsDownloadBean bean) {
		// Waiting and running tasks are searched first, then retry. removeTask cancels the found
		// task, so onCancel runs before it is appended to running.
		DownloadTask task = findTask(bean.taskId);
		if (task == null) {
			task = findRetryTask(bean.taskId);
		}
		if (task != null) {
			removeTask(bean.taskId);
			runningTasks.add(task);
		}
	}

	/** 下载任务进入等待队列 */
	@Override
	public void onQueued(UtilsDownloadBean bean) {
		bean.setDownloadState(1);
		if (bean.callbacks != null) {
			int len = bean.callbacks.size();
			for (int i = 0; i < len; i++) {
				try {
					if (bean.callbacks.get(i) != null) {
						bean.callbacks.get(i).onStateChanged(bean);
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		broadcastUpdate(bean);
	}

	/** 下载任务取消 */
	@Override
	public void onCancel(UtilsDownloadBean bean) {
		reservedBytes -= bean.totleSize;
		bean.setDownloadState(7);

		if (bean.callbacks != null) {
			int len = bean.callbacks.size();
			for (int i = 0; i < len; i++) {
				try {
					if (bean.callbacks.get(i) != null) {
						bean.callbacks.get(i).onDownloadCanceled(bean);
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		broadcastUpdate(bean);
	}

	/** 检查当前剩余可用内存 */
	@Override
	public boolean checkStorage(UtilsDownloadBean bean) {
		// Returns true when the download must stop. Example: with 100 MiB free and 70 MiB reserved
		// after adding this bean, 70 + 20 = 90 is not above 100, so the download proceeds. With 85
		// MiB reserved it fails with error 8.
		boolean error = true;

		// 预留出20M的内存空间
		long[] memory = Machine.getSDCardMemory();
		long avaiable = (long) memory[1];
		reservedBytes += bean.totleSize;

		if (reservedBytes < 0) {
			reservedBytes = 0;
		}

		// The bean is stored whether or not the space test passes.
		store.addTask(bean);
		// 如果计算需要下载文件大小和预留容量计算后大于avaiable，则会取消下载
		if (reservedBytes + 20971520L > avaiable) {
			onError(bean, 8);
		} else {
			error = false;
		}
		return error;
	}

	public DownloadStore getStore() {
		return store;
	}

	/** 恢复失败任务，使任务重新进入队列 */
	public void requeueRetries() {
		synchronized (this) {
			// Walks backwards so removing index i does not shift entries not yet visited. Each
			// task moves to waiting, and one waiting task starts per iteration while fewer than 16
			// run.
			for (int i = retryTasks.size() - 1; i >= 0; i--) {
				DownloadTask task = retryTasks.get(i);
				task.bean.setDownloadState(1);
				task.setListener(this);
				retryTasks.remove(i);
				waitingTasks.add(task);
				if (runningTasks.size() < 16) {
					startNextWaiting();
				}
			}
		}
	}

	/**
	 * Every state-change path ends here; receivers registered for this action get the bean under
	 * the extra key.
	 */
	public void broadcastUpdate(UtilsDownloadBean bean) {
		String downloadAction = "Action_Download_GO_CLOCK";
		Intent intent = new Intent(downloadAction);
		intent.putExtra("UPDATE_DOWNLOAD_INFO_GO_CLOCK", bean);
		context.sendBroadcast(intent);
	}

}
