/*
 * Manages sleep ring sound files stored under FileUtils.BASE_PATH: it finds them by name or by
 * menu index, and downloads and unpacks a zip archive of them. startDownload stores the caller's
 * listener in the static callbackRef and hands a download bean, carrying the static
 * downloadListener, to DownloadServiceClient. The service then reports back through
 * downloadListener, which unzips the archive on completion and forwards success or failure to
 * whatever listener callbackRef holds at that moment. Because callbackRef is one static field,
 * each call to startDownload replaces the listener for any download still running.
 */
package com.evrotia.darlingclock.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.download.DownloadServiceClient;
import com.evrotia.darlingclock.download.IUtilsDownloadCallback;
import com.evrotia.darlingclock.download.UtilsDownloadBean;
import com.evrotia.darlingclock.download.UtilsErrorDispatchResult;

import java.io.File;
import java.lang.ref.WeakReference;

public class MusicControl {
	/**
	 * Directory the archive is expected to unpack into; the lookups below search only its top
	 * level.
	 */
	private static final String sleepRingDir = FileUtils.BASE_PATH + "sleep_ring" + File.separator;

	/**
	 * Returns true when the directory is missing, cannot be listed (listFiles gives null), or has
	 * no entries.
	 */
	public static boolean isRingDirEmpty() {
		boolean isEmpty = true;
		File dir = new File(sleepRingDir);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null && files.length != 0) {
				isEmpty = false;
			}
		}
		return isEmpty;
	}

	private static boolean isWifiConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) DarlingAlarmApp.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiInfo != null && wifiInfo.isConnected();
	}

	/**
	 * Looks for an exact, case-sensitive file name match and returns the absolute path, or null
	 * when the directory or the file is missing.
	 */
	public static String findRingFile(String name) {
		File dir = new File(sleepRingDir);
		if (dir.exists()) {
			File files[] = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				String fileName = files[i].getName();
				if (fileName.equals(name)) {
					return files[i].getAbsolutePath();
				}
			}
		}
		return null;
	}

	/**
	 * Indexes 1 to 5 each pick one file name; any other index, including 0 or a negative number,
	 * falls back to circle.mp3.
	 */
	public static String getRingFileByIndex(int index) {
		String name = "circle.mp3";
		switch (index) {
		case 1:
			name = "circle.mp3";
			break;
		case 2:
			name = "wave.mp3";
			break;
		case 3:
			name = "creep.mp3";
			break;
		case 4:
			name = "spread.mp3";
			break;
		case 5:
			name = "sheep.mp3";
			break;
		default:
			break;
		}
		return findRingFile(name);
	}

	public static void startDownload(boolean isForce, WeakReference<MusicListener> ref) {

		// Without force, a download starts only when the ring directory is empty and Wi-Fi is
		// connected; force skips both checks.
		if (isRingDirEmpty() || isForce) {
			if (isWifiConnected() || isForce) {
				File file = new File(FileUtils.BASE_PATH);
				if (!file.exists()) {
					file.mkdirs();
				}
				// The listener is held weakly, so callbacks are dropped silently once the caller
				// has been garbage collected.
				callbackRef = ref;

				String saveSleepPath = FileUtils.BASE_PATH + File.separator + "sleepmusic.zip";
				UtilsDownloadBean downloadBean = new UtilsDownloadBean(ServerUrls.of("http://downloads.example/rings/sleep/sleepmusic.zip"),
						saveSleepPath, downloadListener);
				// The task id is the hash code of the download URL string, so every sleep music
				// download uses the same id.
				downloadBean.taskId = "http://downloads.example/rings/sleep/sleepmusic.zip".hashCode();

				DownloadServiceClient.download(downloadBean, DarlingAlarmApp.getInstance()
						.getApplicationContext());
			}
		}
	}

	/**
	 * Shared callback for every sleep music download. onStateChanged, onError, onDownloadFailed,
	 * onDownloadCanceled and onDeleted each report onFailure to the current listener; progress,
	 * start, pause, install and remove events are ignored.
	 */
	private static IUtilsDownloadCallback downloadListener = new IUtilsDownloadCallback() {

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onStateChanged(UtilsDownloadBean bean) throws RemoteException {
			if (callbackRef != null && callbackRef.get() != null) {
				callbackRef.get().onFailure();
			}
		}

		@Override
		public void onRemoved(UtilsDownloadBean bean) throws RemoteException {

		}

		@Override
		public void onProgress(UtilsDownloadBean bean) throws RemoteException {
		}

		@Override
		public void onInstalled(UtilsDownloadBean bean) throws RemoteException {
		}

		@Override
		public void onError(UtilsDownloadBean bean, int errorCode,
				UtilsErrorDispatchResult errorDispatchResult) throws RemoteException {
			if (callbackRef != null && callbackRef.get() != null) {
				callbackRef.get().onFailure();
			}
		}

		@Override
		public void onDownloadStart(UtilsDownloadBean bean) throws RemoteException {
		}

		@Override
		public void onDownloadPaused(UtilsDownloadBean bean) throws RemoteException {
		}

		@Override
		public void onDownloadComplete(UtilsDownloadBean bean) throws RemoteException {
			// Must be the same path that startDownload passed as the save location, or the unzip
			// step will not find the archive.
			String sleepZipPath = FileUtils.BASE_PATH + File.separator + "sleepmusic.zip";
			try {
				File file = new File(FileUtils.BASE_PATH);
				if (!file.exists()) {
					file.mkdirs();
				}
				// Exceptions from creating the directory or unzipping are only printed; they are
				// not passed to the listener.
				FileUtils.unzip(sleepZipPath, FileUtils.BASE_PATH);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// onSuccess runs after the unzip attempt, whatever its outcome.
			if (callbackRef != null && callbackRef.get() != null) {
				callbackRef.get().onSuccess();
			}
		}

		@Override
		public void onDownloadFailed(UtilsDownloadBean bean) throws RemoteException {
			if (callbackRef != null && callbackRef.get() != null) {
				callbackRef.get().onFailure();
			}
		}

		@Override
		public void onDownloadCanceled(UtilsDownloadBean bean) throws RemoteException {
			if (callbackRef != null && callbackRef.get() != null) {
				callbackRef.get().onFailure();
			}
		}

		@Override
		public void onDeleted(UtilsDownloadBean bean) throws RemoteException {
			if (callbackRef != null && callbackRef.get() != null) {
				callbackRef.get().onFailure();
			}
		}

		@Override
		public long getSessionId() throws RemoteException {
			return 0;
		}
	};

	/**
	 * Set by startDownload and read by every callback above; it stays null until the first
	 * download request.
	 */
	private static WeakReference<MusicListener> callbackRef = null;

	public interface MusicListener {
		public void onSuccess();

		public void onFailure();

	}

}
