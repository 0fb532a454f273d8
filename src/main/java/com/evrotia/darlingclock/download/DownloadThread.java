package com.evrotia.darlingclock.download;

import android.content.Context;

import com.jb.ga0.commerce.util.encrypt.MD5;
import com.evrotia.darlingclock.Utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads task.url into the part file (getPathBak) using a Range request. The part file is
 * renamed to task.path once totleSize bytes are present and the MD5 check passes. Error codes: 1
 * network/status/other, 3 I/O while transferring, 5 content type, 6 stream ended early, 7 MD5
 * mismatch.
 */
public class DownloadThread extends Thread {

	private UtilsDownloadBean task;
	private ThreadListener listener;
	private String expectedMd5; // 要下载的文件MD5

	private File partFile; // 正在下载的文件名称
	private RandomAccessFile fileWriter; // 可以向文件写东西
	private AtomicBoolean paused = new AtomicBoolean(false);
	private int responseCode; // 请求返回的状态码

	private Context context;

	public DownloadThread(UtilsDownloadBean task, Context pContext, ThreadListener listener) {
		this.task = task;
		this.context = pContext;
		this.listener = listener;
	}

	@Override
	public void run() {
		InputStream inStream = null;
		HttpURLConnection connection = null;

		super.run();
		listener.onThreadStart();
		
		try {
			if (!shouldContinue()) {
				return;
			}

			connection = this.openConnection2(this.task.url);
		} catch (Exception e) {
			if (connection != null) {
				connection.disconnect();
			}
			// 异常已交给监听者处理，不再抛出
			listener.onThreadError(1, this);
			return;
		}

			// responseCode is the code after openConnection2 has already followed any 301/302.
			String status = String.valueOf(this.responseCode);
			if (!status.startsWith("2")) {
				// 非2xx状态码都是错误情况
				connection.disconnect();
				listener.onThreadError(1, this);
			} else if (ContentTypeChecker.isInvalid(connection.getContentType())) {
				// 无效的内容类型
				connection.disconnect();
				listener.onThreadError(5, this);
			} else {
				try {
					if (!shouldContinue()) {
						return;
					}

					// For "Content-Range: bytes 100-999/1000" the total is 1000. Without the
					// header, Content-Length is used; for a 206 that is only the remaining bytes,
					// and it is -1 when unknown.
					String download = connection.getHeaderField("content-range");
					long enddownload = 0;
					if (download != null) {
						String downloadContent = download.substring(download.indexOf("/") + 1,
								download.length());
						enddownload = Long.valueOf(downloadContent).longValue();
					} else {
						enddownload = connection.getContentLength();
					}

					task.writeTotleSize(enddownload); // 文件大小
					expectedMd5 = connection.getHeaderField("MD5");

					// server sockets don't close their sockets,
					// connection pooling may cause the app to hang
					System.setProperty("http.keepAlive", "false");
					if (!shouldContinue()) {
						return;
					}

					partFile = new File(task.getPathBak());
					long length = partFile.length(); // partcontent 缓存长度

					// A part file that is already full from an earlier run is promoted without
					// reading the body.
					if (length == task.totleSize) {
						// 下载缓存文件和最终文件大小相等
						connection.disconnect();
						moveToFinal();
						task.downloadSize = task.totleSize;

						if (checkMd5(task.path)) {
							task.setDownloadState(5);
							listener.onThreadComplete(this);
						} else {
							reset();
							listener.onThreadError(7, this);
						}

						return;
					}

					// An oversized part file is discarded; reset also deletes the final file and
					// zeroes progress.
					if (length > task.totleSize) {
						// content文件大于最终下载文件，删除
						reset();
					}

					File downloadFile = new File(task.path); // 下载最终文件
					// A final file that is already full only needs verification.
					if (downloadFile.length() == task.totleSize) {
						// 下载最终文件大小 和 下载文件相等
						connection.disconnect();
						task.downloadSize = task.totleSize;
						
						if (checkMd5(task.path)) {
							task.setDownloadState(5);
							listener.onThreadComplete(this);
						} else {
							reset();
							listener.onThreadError(7, this);
						}

						return;
					}

					// 最终文件大小与总大小不相等，将最终文件删除
					downloadFile.delete();

					// 200 means the server ignored Range and sends the whole file, so the offset
					// restarts at 0 and the old part file is dropped.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						// if the http response is ok, just ignore the
						// existing file. reset a new file.
						// 服务器不支持Range时会返回全部内容,所以从0开始
						task.downloadSize = 0;
						task.startPos = 0;
						task.writeDownloadSize(task.downloadSize);

						// 下载进度更新
						listener.onThreadProgress();
						reset();
					} else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
						// if the http response is partial, determine where to
						// resume downloading.
						task.downloadSize = task.readDownloadSize();
						task.startPos = task.downloadSize;
						boolean restarted = false;

						if (task.downloadSize > task.totleSize) {
							// the current downloaded data is bigger than the
							// current download file. This should not happen.
							// Just re-download
							reset();
							restarted = true;
						}

						if (task.downloadSize != length) {
							// 下载缓存文件大小 和 下载进度记录大小 不等
							reset();
							restarted = true;
						}

						if (restarted) {
							// 进度已重置，需从头重新请求数据
							connection.disconnect();
							connection = openConnection2(task.url);
							if (!String.valueOf(responseCode).startsWith("2")) {
								listener.onThreadError(1, this);
								return;
							}
						}
					}

					if (!shouldContinue()) {
						return;
					}

					// True means there is not enough space, and the manager has already reported
					// error 8.
					if (listener.checkStorage()) {
						return;
					}

					// set up the parent file to exist. given any new components
					// of the path
					File parentFile = partFile.getParentFile();
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}

					if (!partFile.exists()) {
						// the file haven't created yet intentionally.
						FileUtils.createFile(partFile.getPath(), true);
					}

					if (!shouldContinue()) {
						return;
					}

					try {
						// create a new random access file.
						if (fileWriter == null) {
							// "rws" writes content and metadata to storage synchronously on every
							// write.
							fileWriter = new RandomAccessFile(partFile, "rws");
						}

						// create input stream
						inStream = connection.getInputStream();

						// writing to the fs in chunks of 50K
						byte chunk[] = new byte[50 * 1024];
						int read;

						// Seeking makes the new bytes land after the prefix already on disk.
						if (task.startPos > 0) {
							// 通过恢复下载起点，设置当前写入文件位置指针位置
							fileWriter.seek(task.startPos);
						}

						updateBeanState();

						// 之前历史下载的进度已经存储了，这里读取新增
						while ((read = inStream.read(chunk)) > 0) {
							// write the new chunk.
							fileWriter.write(chunk, 0, read);
							task.startPos += read; // 每次更新位置指针

							task.downloadSize += read; // 当前进度增加读取的字节数
							// inform listener
							listener.onThreadProgress();// 每个线程都会不断触发进度监听
							// Stops at the total even if the server keeps sending data.
							if (task.downloadSize == task.totleSize || task.downloadSize > task.totleSize) {
								break;
							}

							if (!shouldContinue()) {
								break;
							}
						}

						if (task.downloadSize == task.totleSize) {
							// done
							connection.disconnect();
							moveToFinal();
							if (checkMd5(task.path)) {
								listener.onThreadComplete(this);
							} else {
								reset();
								listener.onThreadError(7,
										this);
							}

						} else if (!this.isPaused()) {
							// something went wrong. The download did not finish
							// and the thread wasnt paused
							connection.disconnect();
							reset();
							listener.onThreadError(6,
									this);
						} else {
							// the thread was intentionally paused. Don't do
							// anything.
						}
					} catch (IOException e) {
						e.printStackTrace();
						listener.onThreadError(3, this);
					} catch (Exception e) {
						e.printStackTrace();
						listener.onThreadError(1, this);
					} finally {
						try {
							// close any open streams
							if (inStream != null) {
								inStream.close();
							}

							if (fileWriter != null) {
								fileWriter.close();
								fileWriter = null;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onThreadError(1, this);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
					listener.onThreadDone(this);
				}
			}

	}
	private HttpURLConnection openConnection2(String url) throws Exception {
		// Defaults to 404, so a failure before getResponseCode leaves a non-2xx code for callers.
		responseCode = HttpURLConnection.HTTP_NOT_FOUND;
		URL addUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection)addUrl.openConnection();
		conn.setConnectTimeout(45*1000);
		conn.setReadTimeout(45*1000);
		// Redirects are followed by recursion below. Each hop re-sends Range from the current
		// startPos.
		conn.setInstanceFollowRedirects(false);
		conn.setRequestProperty("User-Agent", "NetFox");
		conn.setRequestProperty("Range", "bytes=" + task.startPos + "-");// 作为服务器要不要发送内容的依据
		conn.setDoInput(true);

		// 异常交给调用的方法中拦截处理,这里就不处理了
		/* 301 - 服务器已经将请求的资源移到了由 Location 头指定的 URL 上。
			302 - 文档被临时性的从 Location 移走了。
			这两种情况都手动跟随 Location 重新请求。
		*/
		responseCode = conn.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
			return openConnection2(conn.getHeaderField("location"));
		}
		return conn;
	}



	public void resumeDownload() {
		paused.set(false);
		task.writeDownloadSize(task.downloadSize);
		task.recordStartDownloadTime();
	}

	public void pause() {
		paused.set(true);
	}

	public boolean isPaused() {
		return paused.get();
	}

	/** 将下载文件命名为真正名称 */
	private void moveToFinal() {
		// Stale final, cfg and totle files are removed before the rename.
		File downloadFile = new File(task.path);

		downloadFile.delete();
		
		File partMd5File = new File(task.getPathCfg());
		partMd5File.delete();

		FileUtils.deleteFile(task.getPathTotle());
		
		partFile.renameTo(downloadFile);
	}

	/** Check md5 value **/
	private boolean checkMd5(String localPath) { // 新文件名称
		// With no MD5 header the check passes. If hashing throws, localMd5 stays null and the
		// check fails.
		boolean b = true;
		String localMd5 = null;
		if (expectedMd5 != null) {
			FileInputStream in = null;
			try {
				File file = new File(localPath);
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] bytes = new byte[6 * 8 * 1024];
				int byteCount;
				in = new FileInputStream(file);
				while ((byteCount = in.read(bytes)) != -1) {
					digest.update(bytes, 0, byteCount);
				}
				localMd5 = MD5.toHexAscii(digest.digest(), "").toLowerCase();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}

			b = expectedMd5.equals(localMd5);
		}

		return b;
	}

	/** 删除所有下载过的文件并初始化 （包括下载缓存文件）*/
	public void reset() {
		// delete the parts
		// 删除短数据
		new File(task.getPathBak()).delete();

		// 删除md5
		new File(task.getPathCfg()).delete();
		
		new File(task.getPathTotle()).delete();
		// 删除最终文件
		new File(task.path).delete();

		// Zeroing startPos makes the next openConnection2 request start from byte 0.
		task.downloadSize = 0;
		task.startPos = 0;

		// 更新磁盘中当前进度
		task.writeDownloadSize(task.downloadSize);
	}

	/** 判断是否继续下载，暂停时先等待一段时间再检查 */
	private boolean shouldContinue() {
		// true 不需要停止
		boolean should = false;
		// While paused, sleeps once for up to 30 s. It returns true only if the thread is unpaused
		// when the sleep ends or is interrupted; otherwise run() exits. restart() interrupts the
		// sleep to cut the wait short.
		if (isPaused()) {
			try {
				// Instead of constantly waiting, do the wait as 30 seconds. Then check if the
				// thread should not longer in paused mode.
				Thread.sleep(30 * 1000);

				if (!isPaused()) {
					// thread is not paused. Resume.
					should = true;
				}
			} catch (InterruptedException e) {
				if (!isPaused()) {
					// thread is not paused. Resume.
					should = true;
				}
			}
		} else {
			should = true;
		}

		return should;
	}

	/** 更新下载进度 */
	private void updateBeanState() {
		task.writeDownloadSize(task.downloadSize);
		task.recordStartDownloadTime();
	}

	public interface ThreadListener {

		void onThreadDone(DownloadThread thread);

		public void onThreadError(int errorcode, DownloadThread thread);

		public void onThreadComplete(DownloadThread thread);

		public void onThreadStart();

		public void onThreadProgress();

		public boolean checkStorage();
	}

}
