/*
 * Runs one download task on a worker thread. `run()` takes a per-task lock from KeyLocker and
 * restores saved size and progress from the `downloadinfo` table, or inserts a new row. It then
 * calls `download()` until the file is complete, retries run out, or a pause or stop is requested.
 * `download()` checks the local file against the recorded bytes and checks the network and
 * wifi-only setting. It then requests the rest of the file with an HTTP Range header, streams it
 * to disk and ends in a complete, pause, stop or fail callback. Callers set the pause and stop
 * flags under `mStopProcessLock`, and the read loop polls them between chunks. Terminal callbacks
 * update or delete the table row and remove this handler from DownloadManager.
 */
package com.evrotia.commerce.dyload.download;

import android.content.Context;
import android.util.Log;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.NetUtil;
import com.jb.ga0.commerce.util.io.DataBaseHelper;
import com.jb.ga0.commerce.util.io.FileUtil;
import com.evrotia.commerce.dyload.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * 负责单个下载任务的处理类。
 */
public class DownloadHandler implements IDownloadListener, Runnable {

	// ===========================================================
	// Constants
	// ===========================================================

    public static final String LAST_SPEND_TIME_TAG = "last_spend_time_tag";
	private static final String TAG = "dydownload";

	// ===========================================================
	// Fields
	// ===========================================================

	private Object mStopProcessLock = new Object();
	
    /**
     * 该任务封装的下载任务。
     */
    private DownloadTask mDownloadTask;
    
    private Context mContext;

    private DataBaseHelper mDbHelper;
    
    /**
     * 当前的任务是否正在下载（包括连接时或者连接完成后）。
     */
    private volatile boolean mIsDownloading = false;
    
    /**
     * 是否暂停该任务。
     */
    private boolean mIsToPauseProcess = false;
    
    /**
     * 是否停止该任务。
     */
    private boolean mIsToStopProcess = false;
    
	/**
	 * Every terminal path (`stop`, `pause`, complete, pause, stop and fail callbacks) calls
	 * `removeHandler` on this manager.
	 */
	DownloadManager mDownloadManager;
	/**
	 * Created on the first progress callback and reused afterwards, with only its progress value
	 * replaced.
	 */
	private NotifyProcessRunable mNotifyProcessRunable;

	// ===========================================================
	// Constructors
	// ===========================================================

	public DownloadHandler(Context context, DataBaseHelper dbHelper, DownloadManager downloadManager,
			DownloadTask downloadTask) {
		mContext = context;
		mDownloadTask = downloadTask;
		mDbHelper = dbHelper;
		mDownloadManager = downloadManager;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	/**
	 * 获取任务id。
	 */
	public long getId() {
		return mDownloadTask.mId;
	}
	
	/**
	 * 获取该Handler封装的下载任务。
	 */
	public DownloadTask getDownloadTask() {
		return mDownloadTask;
	}
	
	/**
	 * 任务是否正在下载（连接时和连接成功后都算正在下载）。
	 * @return true：正在下载，false：未在下载
	 */
	public boolean isStarted(){
		return mIsDownloading;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void stop() {
		// The flag is set under the lock so the read loop sees it before its next chunk. Status,
		// notification and handler removal happen at once, without waiting for the loop. If
		// `run()` has not started yet, it will return early.
		Log.i(TAG, "DownloadHandler#stop() called");
		
    	synchronized (mStopProcessLock) {
    		mIsToStopProcess = true;
		}

		mDownloadTask.setStatus(4);
		
		NotifyUtil.onStop(mDownloadTask);
		
		mDownloadManager.removeHandler(this);
	}
	
	/**
	 * Same pattern as `stop()`; the loop later ends in `onDownloadPause`, which saves the row
	 * instead of deleting it.
	 */
	public void pause() {
		Log.i(TAG, "DownloadHandler#pause() called");
		
    	synchronized (mStopProcessLock) {
    		mIsToPauseProcess = true;
		}
    	
		mDownloadTask.setStatus(4);
		
		NotifyUtil.onPause(mDownloadTask);
		
		mDownloadManager.removeHandler(this);
	}
	
	/**
	 * 1、处理HTTP网络连接。<br>
	 * 2、处理数据的下载。<br>
	 * 3、处理断点续传、错误检测、事件处理、任务暂停、任务停止。<br>
	 * 4、执行回调接口、更新数据库。
	 */
	@Override
	public void run() {
		
		// Both exit paths of `run()`, the early return and the normal end, release this per-id
		// lock.
		KeyLocker.getInstance().obtainLocker(mDownloadTask.mId);

    	//如果任务被外界指令（如pause，stop）停止了，则不执行
    	synchronized (mStopProcessLock) {
			// A pause or stop issued before this thread began skips the whole download, including
			// the start callback.
			if(mIsToPauseProcess || mIsToStopProcess){
				KeyLocker.getInstance().releaseLocker(mDownloadTask.mId);
				return;
			}
		}

    	//标记执行中
    	mIsDownloading = true;
		
		// Also stores the start timestamp that `onDownloadProgress` uses to accumulate spend time.
		onDownloadStart(mDownloadTask);
		// Restores persisted total and downloaded bytes so `download()` can resume; a task with no
		// saved row gets one inserted first.
		DownloadTask temp = DownloadInfoTable.query(mDbHelper, mDownloadTask.mId);
		if (temp != null) {
			mDownloadTask.mFileSize = temp.mFileSize;
			mDownloadTask.mDownloadedBytes = temp.mDownloadedBytes;
		} else {
			DownloadInfoTable.insert(mDbHelper, mDownloadTask);
		}

		// Each failed attempt increments `mRetryCount` in `onDownloadFailIfNoRetry`, so the loop
		// ends once `hasRetryTimes()` turns false, after the final failure has been reported.
		do {
			download();
		} while (!mDownloadTask.isDownloaded() && mDownloadTask.hasRetryTimes() && !isToPauseOrStop());

		// 本次下载流程结束，重置重试次数
		mDownloadTask.setRetryCount(0);
		
		mIsDownloading = false;
		KeyLocker.getInstance().releaseLocker(mDownloadTask.mId);
	}

	/**
	 * 处理实际的下载。
	 */
	private void download() {
        // A resume is attempted only when bytes were recorded earlier.
        boolean isToResume = mDownloadTask.mDownloadedBytes > 0;
        File outputFile = FileUtil.createNewFile(mDownloadTask.mFilePath, isToResume);
        // A null, missing or non-regular file falls through to the -3 failure at the end.
        if (outputFile != null && outputFile.exists() && outputFile.isFile()) {//创建目标文件成功
            //文件实际大小与记录的已下载大小不符时从头下载
            if (outputFile.length() != mDownloadTask.mDownloadedBytes) {
                // Example: 5000 bytes recorded but 4096 on disk, so the task restarts from 0 with
                // spend time cleared; the file is recreated only when it is not already empty.
                mDownloadTask.mDownloadedBytes = 0;
                mDownloadTask.setSpendTime(0);
                if (outputFile.length() != 0) {//文件大小和数据库不符
                    outputFile = FileUtil.createNewFile(mDownloadTask.mFilePath, false);
                }
            }

            // Example: size 1000 and downloaded 1000 completes without any network access; the `>
            // 0` guard stops a fresh task with both values at 0 from counting as done.
            if (mDownloadTask.mDownloadedBytes == mDownloadTask.mFileSize
                    && mDownloadTask.mDownloadedBytes > 0) {//已下载大小与文件总大小相等，并且大于0，视为已下载完成
                onDownloadProgress(mDownloadTask, 1);
                onDownloadComplete(mDownloadTask);
            } else if (!NetUtil.isNetWorkAvailable(mContext)) {// 网络不可用
                onDownloadFailIfNoRetry(mDownloadTask, -4, "network is not unvailable");
            } else if (isNeedPauseForWifiSetting()) {// 仅wifi下载但wifi不可用
                onDownloadFailIfNoRetry(mDownloadTask, -6, "wifi is unavailable");
            } else { //处理HTTP请求
                onDownloadConnecting(mDownloadTask);
                InputStream inputStream = null;
                FileOutputStream outputStream = null;

				try {
					//DNS解析
					try {
						// Resolution only records `mIp` for reporting; a failure stores a marker
						// string and the download carries on.
						URL url = new URL(mDownloadTask.mUrl);
						InetAddress address = InetAddress.getByName(url.getHost());
						mDownloadTask.mIp = address.getHostAddress();
					} catch (MalformedURLException e) {
						e.printStackTrace();
						mDownloadTask.mIp = "MalformedURLException";
					} catch (UnknownHostException e) {
						e.printStackTrace();
						mDownloadTask.mIp = "UnknownHost";
					}
					
					URL url = new URL(mDownloadTask.mUrl);
					
					HttpURLConnection connection = openConnection(url);
					// Example: 2048 bytes downloaded sends "bytes=2048-"; `Math.max` keeps a
					// negative count from producing an invalid range.
					connection.setRequestProperty("Range",
							"bytes=" + Math.max(0L, mDownloadTask.mDownloadedBytes) + "-");
					// Custom headers are applied after Range, so a property named Range here
					// replaces the resume range.
					if (mDownloadTask.mRequestProperties != null
							&& mDownloadTask.mRequestProperties.mPropertyList != null) {
						for (HttpRequestProperties.HttpRequestProperty property
								: mDownloadTask.mRequestProperties.mPropertyList) {
							connection.setRequestProperty(property.mField, property.mValue);
						}
					}
					
					// 解析建立连接，获取输入流等数据
					boolean partial = false;
					int responseCode = connection.getResponseCode();

					// A 206 reply means the server honoured the range. A 200 reply means it sent
					// the whole file, so the code reconnects through `openConnection`, which sets
					// no Range header.
					if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
						// 服务器支持断点续传
						partial = true;
					} else if (responseCode == HttpURLConnection.HTTP_OK) {
						// 不支持断点续传，重新建立一次不带Range的连接
						connection.disconnect();
						connection = openConnection(url);
						connection.getResponseCode();
					} else {
						// Any other status code counts as a failed attempt with code -5.
						String errorDesc = String.format(
								"http connect error with responseCode=%d!", responseCode);
						onDownloadFailIfNoRetry(mDownloadTask, -5, errorDesc);
						return;
					}

					// 获取该次连接下需要下载数据的总长度
					long remainSize = connection.getContentLength();
					// `getContentLength` returns -1 when the length is unknown; zero or unknown is
					// treated as a failed attempt.
					if (remainSize <= 0) {
						String errorDesc = String.format("service error with contentLength=%d!", remainSize);
						onDownloadFailIfNoRetry(mDownloadTask, -5, errorDesc);
						return;
					}

					// Example: total 10000 and 4000 downloaded requires 6000 remaining. A reply of
					// 7000 restarts from byte 0, and `remainSize` becomes the full length from the
					// new connection.
					if (partial) { // 支持断点续传
						// 已下载大小和服务器返回的总大小不一致，从头重新下载
						if (mDownloadTask.mDownloadedBytes != 0
								&& !(mDownloadTask.mFileSize ==
								mDownloadTask.mDownloadedBytes + remainSize)) {
							mDownloadTask.mDownloadedBytes = 0;
							mDownloadTask.setSpendTime(0);
							if (outputFile.length() != 0) { // 文件大小和数据库不符
								outputFile = FileUtil.createNewFile(
										mDownloadTask.mFilePath, false);
							}

							connection = openConnection(url);
							connection.setRequestProperty("Range", "bytes=0-");
							connection.getResponseCode();
							remainSize = connection.getContentLength();
						}
					} else {
						// Without range support, local data is discarded: the file is recreated
						// empty and the stream below opens without append.
						LogUtils.i(TAG, String.format("[DownloadHandler#run] url不支持断点续传，%s", mDownloadTask));
						
						// 不支持断点续传逻辑
						mDownloadTask.mDownloadedBytes = 0;
						mDownloadTask.setSpendTime(0);

						outputFile.delete();
						outputFile.createNewFile();
					}

					onDownloadConnected(mDownloadTask);
					// Total is recomputed from this connection, e.g. 4000 already downloaded plus
					// 6000 remaining gives 10000.
					mDownloadTask.mFileSize = mDownloadTask.mDownloadedBytes + remainSize;

					// 判断存储空间是否充足
					if (remainSize >= DownloadUtil.getFreeSpaceBytes(mDownloadTask.mFilePath)) {
						// 空间不足错误
						onDownloadFailIfNoRetry(mDownloadTask, -2, "outofspace");
						return;
					}

					// 断点续传时先回调当前进度
					if (mDownloadTask.mDownloadedBytes > 0) {
						// On resume, listeners first receive the progress already on disk.
						onDownloadProgress(mDownloadTask, mDownloadTask.getDownloadProgress());
					}

					inputStream = connection.getInputStream();
					// Appends only for a 206 reply; otherwise the file is written from its start.
					outputStream = new FileOutputStream(outputFile, partial);

					// Reads 1 KB at a time, and the flags are checked before every read, so a
					// pause or stop takes effect within one chunk.
					byte[] buffer = new byte[1024];
					int readSize = 0;
					float lastProgress = -1;
					float progress = 0;
					while(true){

				    	synchronized (mStopProcessLock) {
				    		if(mIsToPauseProcess || mIsToStopProcess){
				    			break;
				    		}
						}

						// 处理网络连接下载
						readSize = inputStream.read(buffer);
						
						if (-1 == readSize) {// 全部读完
							break;
						}

						outputStream.write(buffer, 0, readSize);

						mDownloadTask.mDownloadedBytes = mDownloadTask.mDownloadedBytes + readSize;

						progress = mDownloadTask.getDownloadProgress();
						// Throttles callbacks. Example: with precision 0.05 the first callback
						// fires once progress passes 0.05, then again only after it passes the
						// last reported value plus 0.05. `lastProgress` starting at -1 makes the
						// first crossing always fire.
						if (progress > mDownloadTask.mProgressPrecision) {// 控制回调频率，超过设定进度回调一次
							if (progress > lastProgress
									+ mDownloadTask.mProgressPrecision) {
								lastProgress = progress;
								onDownloadProgress(mDownloadTask, lastProgress);
								
								// check Wifi状态
								if (isNeedPauseForWifiSetting()) {
									// Wifi is rechecked only at callback points; setting the pause
									// flag ends the loop on its next pass.
									mIsToPauseProcess = true;
								}
							}
						}
					}
					
					// flush()缓冲区数据到存储文件
					outputStream.flush();
				    
					//驱动下载任务的事件响应
					if(mIsToPauseProcess){
						// Pause takes precedence when both flags are set; `progress` is the last
						// computed value and stays 0 if nothing was read in this attempt.
						onDownloadProgress(mDownloadTask, progress);
						onDownloadPause(mDownloadTask);
					} else if(mIsToStopProcess){
						onDownloadProgress(mDownloadTask, progress);
						onDownloadStop(mDownloadTask);
					} else {
						// Reaching here means the stream hit end of data, so progress is forced to
						// exactly 1.
						onDownloadProgress(mDownloadTask, 1);//保证下载完成进度为100%
						onDownloadComplete(mDownloadTask);
					}

				} catch (Exception e) {
					// The exception's simple class name becomes the error message, under code -5.
					String exceptionLog = e.getClass().getSimpleName();
					onDownloadFailIfNoRetry(mDownloadTask, -5, exceptionLog);

					LogUtils.v(TAG, "[DownloadHandler#download] [" + mDownloadTask + "] -->", e);

				} finally {
					if (outputStream != null) {// 保存文件
						try {
							outputStream.close();
							
						} catch (IOException e1) {
						}
					}
					
					// 在新线程中关闭输入流
					if (inputStream != null) {
						// Closing runs on its own thread, so `download()` returns without waiting
						// for the input stream to close.
						final InputStream fInput = inputStream;
						new Thread(){
							@Override
							public void run() {
								try {
									fInput.close();
									
									LogUtils.d(TAG, "[DownloadHandler#run] close handler, " + mDownloadTask);
									
								} catch (IOException e) {
								}
							}
							
						}.start();
					}
				}

			}

		} else {// 创建目标文件失败
			// Code -3 when the target file cannot be created.
			onDownloadFailIfNoRetry(mDownloadTask, -3, "fail to create file");
		}

	}
	
	private boolean isNeedPauseForWifiSetting() {
		// True only for a wifi-only task while wifi is off.
		return mDownloadTask.isOnlyWifi() && !NetUtil.isWifiEnable(mContext);
	}

	/**
	 * Read under the same lock that `stop()` and `pause()` write under; used by `run()`'s retry
	 * loop.
	 */
	private boolean isToPauseOrStop() {
		synchronized (mStopProcessLock) {
			return mIsToPauseProcess || mIsToStopProcess;
		}
	}
	
	/**
	 * Each call builds a fresh connection with keep-alive and the task's timeouts; callers add any
	 * Range header themselves.
	 */
	private HttpURLConnection openConnection(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setConnectTimeout(mDownloadTask.getHttpConnectTimeout());
		connection.setReadTimeout(mDownloadTask.getHttpReadTimeout());
		connection.setAllowUserInteraction(true);
		
		return connection;
		
	}
	
	// ===========================================================
	// Methods from SuperClass/Interface
	// ===========================================================
	
	@Override
	public void onDownloadWait(DownloadTask task) {
		task.setStatus(1);
		NotifyUtil.onWait(task);
	}
	
	@Override
	public void onDownloadStart(DownloadTask task) {
		// Network codes recorded: 5 no network, 1 wifi, 2/3/4 for 2G/3G/4G mobile, 6 any other
		// mobile type.
		task.setStatus(2);
		int networkType;
		if (!NetUtil.isNetWorkAvailable(mContext)) {
			networkType = 5;
		}else if (NetUtil.isWifiEnable(mContext)) {
			networkType = 1;
		} else {
			NetworkUtil.NetworkType type = NetworkUtil.getNetworkType(mContext);
			if (type == NetworkUtil.NetworkType.mobile2g) {
				networkType = 2;
			} else if (type == NetworkUtil.NetworkType.mobile3g) {
				networkType = 3;
			} else if (type == NetworkUtil.NetworkType.mobile4g) {
				networkType = 4;
			}else {
				networkType = 6;
			}
		}
		task.setNetworkType(networkType);
		// The timestamp stored here is moved forward by each progress callback, which adds the
		// elapsed gap to spend time.
		task.setTag(LAST_SPEND_TIME_TAG, System.currentTimeMillis());
		LogUtils.d(TAG, "onDownloadStart, spendTime=" + task.getSpendTime());
		LogUtils.d("dyupdate", "onDownloadStart, spendTime=" + task.getSpendTime());
		NotifyUtil.onStart(mDownloadTask);
	}

	@Override
	public void onDownloadConnecting(DownloadTask task) {
		NotifyUtil.onConnecting(mDownloadTask);
	}

	@Override
	public void onDownloadConnected(DownloadTask task) {
		NotifyUtil.onConnected(mDownloadTask);
	}

	@Override
	public void onDownloadComplete(DownloadTask task) {
		// Status 3; the row is saved before the handler is removed and listeners are notified.
		task.setStatus(3);

		DownloadInfoTable.update(mDbHelper, mDownloadTask);

		mDownloadManager.removeHandler(this);

		NotifyUtil.onComplete(mDownloadTask);
	}
	

	@Override
	public void onDownloadPause(DownloadTask task) {
		// Status 4 and the row is saved so a later run can resume; there is no NotifyUtil call
		// here, because `pause()` sends its own.
		task.setStatus(4);
		
		DownloadInfoTable.update(mDbHelper, mDownloadTask);
		
		mDownloadManager.removeHandler(this);
	}

	@Override
	public void onDownloadStop(DownloadTask task) {
		// Status -1 and the saved row is deleted, so a later run of the same id inserts a fresh
		// row; the output file is left in place.
		task.setStatus(-1);
		
		DownloadInfoTable.delete(mDbHelper, mDownloadTask.mId);
		
		mDownloadManager.removeHandler(this);
	}
	
	@Override
	public void onDownloadRetry(DownloadTask task, int errCode, String errMsg) {
		// Only notifies; the actual retry is `run()`'s loop calling `download()` again.
		NotifyUtil.onRetry(mDownloadTask, errCode, errMsg);
	}

	@Override
	public void onDownloadFail(DownloadTask task, int errCode, String errMsg) {
		// Failure shares status 4 with pause; the code and message are persisted with the row.
		task.setStatus(4);
		task.setErrorCode(errCode);
		task.setErrorMsg(errMsg);
		
		DownloadInfoTable.update(mDbHelper, mDownloadTask);
		
		mDownloadManager.removeHandler(this);

		NotifyUtil.onFail(mDownloadTask, errCode, errMsg);
	}

	public void onDownloadFailIfNoRetry(DownloadTask task, int errCode, String errMsg) {
		// The count is raised before the check, so each failure uses up one attempt, and the last
		// one is reported as a failure instead of a retry.
		mDownloadTask.mRetryCount++;// 重试
		if (mDownloadTask.hasRetryTimes()) {
			onDownloadRetry(task, errCode, errMsg);
		} else {
			onDownloadFail(task, errCode, errMsg);
		}
	}

	@Override
	public void onDownloadProgress(DownloadTask task, float progress) {
		LogUtils.d(TAG, "[DownloadHandler#onDownloadProgress] progress:"
				+ progress + ", [" + task + "]");
		
		// 每次下载进度改变时，更新下载所耗的时长
        Long lastSpendTime = (Long)task.getTag(LAST_SPEND_TIME_TAG);
        // Example: stored timestamp 1000 and now 1600 adds 600 ms to spend time and stores 1600. A
        // clock that has not advanced adds nothing.
        if (lastSpendTime != null) {
        	long currentTime = System.currentTimeMillis();
        	if(currentTime > lastSpendTime){
        		task.setTag(LAST_SPEND_TIME_TAG, currentTime);
        		task.setSpendTime(task.getSpendTime()+currentTime - lastSpendTime);
        	}
        }
		
		// The row is written on every progress callback, so the saved downloaded bytes advance at
		// the throttled callback points.
		DownloadInfoTable.update(mDbHelper, mDownloadTask);
		
        // A single runnable is shared, so a queued run that has not executed yet delivers the
        // newest progress value. Posting is skipped once a pause or stop flag is set.
        if(mDownloadTask.mIsNotifyProgress){
	        if(mNotifyProcessRunable == null){
	        	mNotifyProcessRunable = new NotifyProcessRunable(progress);
	        } else {
				mNotifyProcessRunable.setProgress(progress);
	        }
	        
	    	if(!(mIsToPauseProcess || mIsToStopProcess)){
	    		NotifyUtil.execute(mDownloadTask, mNotifyProcessRunable);
	    	}
        }
        
	}
	
	// ===========================================================
	// Inner and Anonymous Class
	// ===========================================================
	
	class NotifyProcessRunable implements Runnable {

		float mProgress;
		NotifyProcessRunable(float progress){
			mProgress = progress;
		}
		
		void setProgress(float progress) {
			mProgress = progress;
		}
		
		@Override
		public void run() {
			// Reads `mProgress` when the runnable executes, not when it was posted.
			for(IDownloadListener listener : mDownloadTask.mListeners){
				listener.onDownloadProgress(mDownloadTask, mProgress);
			}
		}

	}

}
