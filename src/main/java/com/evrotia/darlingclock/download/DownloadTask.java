/*
 * Wraps one download bean and owns the DownloadThread that fetches it, relaying thread events to a
 * TaskListener. start spawns a thread only when the bean is not already downloading and external
 * storage exists. pause and cancel flag every thread. restart either wakes a paused live thread or
 * re-queues the task through the listener and starts a new one. Threads leave the list when they
 * report done, error or completion.
 */
package com.evrotia.darlingclock.download;

import android.content.Context;

import com.gau.go.gostaticsdk.utiltool.Machine;

import java.util.ArrayList;

public class DownloadTask implements DownloadThread.ThreadListener {

	public UtilsDownloadBean bean; // 下载任务

	private ArrayList<DownloadThread> threads; // 下载线程
	public boolean stopped; // 多线程使用

	public TaskListener listener;
	private Context context;
	/**
	 * Retry count that the listener reads and sets during error handling.
	 */
	private int status = 0;

	public DownloadTask(UtilsDownloadBean downloadInfo, Context pContext) {
		threads = new ArrayList<DownloadThread>();
		this.stopped = false;
		this.bean = downloadInfo;
		this.context = pContext;
	}

	/** 任务监听者 */
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	/** 创建线程,代码里只创建了一个线程 */
	private void spawnThread() {
		if (!this.stopped) {
			DownloadThread thread = new DownloadThread(bean, context, this);
			thread.setName(DownloadThread.class.getName());
			this.threads.add(thread);

			thread.start();
		}

	}

	public void start() {
		// A second start is ignored while the bean is downloading. Without an SD card the listener
		// gets error 10 instead of a thread.
		if (bean.getDownloadState() == 3) {
			return;
		}

		if (Machine.isSDCardExist()) {
			spawnThread();
		} else {
			listener.onError(this.bean, 10);
		}
	}

	/** 重新开始 */
	public void restart() {
		// A live, paused thread is resumed in place, and interrupted if it is sleeping in its
		// 30-second pause wait, so it rechecks at once. Only when no such thread exists is the
		// task re-queued and a new thread started.
		boolean startFirst = true;
		for (int i = 0; i < threads.size(); i++) {
			DownloadThread thread = threads.get(i);
			if (thread != null && thread.isAlive() && thread.isPaused()) {
				listener.onStart(this.bean);
				// 去掉等待数据时间的延迟
				thread.resumeDownload();
				if (thread.getState() == Thread.State.TIMED_WAITING) {
					thread.interrupt();
				}
				startFirst = false;
			}
		}
		if (startFirst) {
			// 将任务移回下载队列
			listener.onResume(bean);
			// 通知进入等待状态
			listener.onQueued(bean);
			// 创建线程下载
			start();
		}
	}

	/** 暂停当前任务的所有线程 */
	public boolean pause() {

		// Threads only see the flag at their next check, so the listener hears of the pause before
		// data stops flowing.
		int len = threads.size();
		for (int i = 0; i < len; i++) {
			DownloadThread thread = threads.get(i);
			if (thread != null) {
				thread.pause();
			}
		}
		listener.onPause(bean);
		return true;
	}

	/** 取消当前任务 */
	public void cancel() {
		if (threads != null) {
			int len = threads.size();
			for (int i = 0; i < len; i++) {
				DownloadThread thread = threads.get(i);
				if (thread != null) {
					thread.pause();
					if (thread.isAlive()) {
						thread.interrupt();
					}
				}
			}
		}

		// A bean in state 5 is stopped without a cancel report, so removing a finished download
		// does not announce a cancel.
		if (5 != bean.getDownloadState()) {
			listener.onCancel(bean);
		}
	}

	/**
	 * checkStorage returns true when the download must stop.
	 */
	public static interface TaskListener {

		public void onStart(UtilsDownloadBean bean);

		public void onResume(UtilsDownloadBean bean);

		public void onProgress(UtilsDownloadBean bean);

		public void onQueued(UtilsDownloadBean bean);

		public void onError(UtilsDownloadBean bean, int error);

		public void onComplete(UtilsDownloadBean bean);

		public void onPause(UtilsDownloadBean bean);

		public void onCancel(UtilsDownloadBean bean);

		public boolean checkStorage(UtilsDownloadBean bean);
	}

	@Override
	public void onThreadDone(DownloadThread thread) {
		this.threads.remove(thread);
	}

	@Override
	public void onThreadError(int error, DownloadThread thread) {
		// The failed thread is dropped before the error is reported, so a restart triggered from
		// onError finds no paused thread and starts a new one.
		this.threads.remove(thread);
		listener.onError(this.bean, error);
	}

	@Override
	public void onThreadStart() {
		listener.onStart(this.bean);
	}

	@Override
	public void onThreadComplete(DownloadThread thread) {
		this.threads.remove(thread);

		listener.onComplete(this.bean);
	}

	@Override
	public void onThreadProgress() {
		listener.onProgress(this.bean);
	}

	@Override
	public boolean checkStorage() {
		return listener.checkStorage(this.bean);
	}

	public void setStatus(int status) {
		this.status = status;
		// The retry count is copied into the bean, so it is carried with the bean in broadcasts.
		bean.reDownloadTimes = this.status;
	}

	public int getStatus() {
		return this.status;
	}

}
