/*
 * Describes one download task, moves it between processes as a Parcelable, and keeps its resume
 * data in small files beside the target path. Each constructor that takes a path derives the .bak,
 * .cfg and .totle names from it. The .cfg file holds the bytes downloaded and the .totle file the
 * full length, each as one long at offset 0. getProgress loads any in-memory size that is zero
 * from those files before it computes a percentage. writeToParcel and the Parcel constructor carry
 * the listed fields in one fixed order, which both must keep; callbacks, app and handler stay in
 * the local process.
 */
package com.evrotia.darlingclock.download;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.evrotia.darlingclock.Utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * -单个下载任务
 * 
 */
public class UtilsDownloadBean implements Parcelable {

	/**
	 * 任务ID
	 */
	public long taskId;

	/**
	 * 下载地址
	 */
	public String url;

	/**
	 * 下载好以后存储的地址
	 */
	public String path;

	/**
	 * 存储的地址.bak为备份记录的文件，结尾再删除
	 */
	private String pathBak;

	/**
	 * 配置文件存放断点信息
	 */
	private String pathCfg;

	/**
	 * 总大小，如果包开始没有，就记录在此文件里路面
	 */
	private String pathTotle;

	/**
	 * 是否多线程下载
	 */
	public boolean multipleThread = false;

	/**
	 * 单线程下载失败后，重试下载次数
	 */
	public int reDownloadTimes = 3;

	/**
	 * 任务状态
	 */
	private int downloadState = 0;

	/**
	 * Set by getProgress to the count read from the .cfg file whenever the in-memory downloadSize
	 * was zero; otherwise it is only copied through the Parcel.
	 */
	public long startPos = 0;

	/**
	 * 已经下载的大小
	 */
	public long downloadSize = 0;

	/**
	 * 安装包总大小
	 */
	public long totleSize = 0;

	/**
	 * 是否是立即执行下载
	 */
	public boolean downloadNow = false;

	/**
	 * 回调，处理下载过程中的事件
	 */
	public ArrayList<IUtilsDownloadCallback> callbacks = new ArrayList<IUtilsDownloadCallback>();

	/**
	 * 用户设置的随意字段，跟着任务一起传递
	 */
	public int tag;
	
	/**
	 * 任务创建时间. 序列化
	 */
	public long constructTime;

	/**
	 * 开始下载的时间【实际的下载时间，用于计算速度】
	 */
	private long startDownloadTime = 0;

	/**
	 * 恢复的时候需要的断点位置
	 */
	private long resumePos = 0;

	/**
	 * 是否显示在下载管理界面
	 */
	public boolean showInDlManage = true;

	/**
	 * 是否显示在通知栏
	 */
	public boolean showInNotification = true;
	
	/**
	 * Defaults to -1 and, like module below, travels through the Parcel as a plain int.
	 */
	public int operatorType = -1;
	
	public int module = -1;
	
	/**
	 * 是否是apk文件
	 */
	public boolean isApk;
	
	public String infoId;

	/**
	 * 图片的地址
	 */
	public String pic;
	
	/**
	 * Not written to the Parcel, so a bean rebuilt on the other side of a binder call has app set
	 * to null.
	 */
	public Object app;
	/**
	 * Per-process counter that the path-taking constructors add into taskId; it starts at 1 and is
	 * increased after each use.
	 */
	private static int taskIdSeed = 1;

	/**
	 * Leaves path and the derived side-file names null; getPathBak, getPathCfg and getPathTotle
	 * fill the names from path on first use.
	 */
	public UtilsDownloadBean() {
		constructTime = System.currentTimeMillis();
	}

	public UtilsDownloadBean(String url, String path) {
		// The id is the url's hash plus the current seed: a hash of 1000 with seed 1 gives 1001
		// and leaves the seed at 2, so a second bean for that url gets 1002.
		taskId = +url.hashCode() + taskIdSeed++;
		this.url = url;
		this.path = path;
		pathBak = this.path + ".bak";
		pathCfg = this.path + ".cfg";
		pathTotle = this.path + ".totle";
		constructTime = System.currentTimeMillis();
	}

	/**
	 * Registers callback through addCallback, so the callback's getSessionId is called during
	 * construction.
	 */
	public UtilsDownloadBean(String url, String path, IUtilsDownloadCallback callback) {
		taskId = +url.hashCode() + taskIdSeed++;
		this.url = url;
		this.path = path;
		pathBak = this.path + ".bak";
		pathCfg = this.path + ".cfg";
		pathTotle = this.path + ".totle";
		addCallback(callback);
		constructTime = System.currentTimeMillis();
	}

	/**
	 * createFromParcel delegates to the Parcel constructor, which must read fields in
	 * writeToParcel order.
	 */
	public static final Creator<UtilsDownloadBean> CREATOR = new android.os.Parcelable.Creator<UtilsDownloadBean>() {

		@Override
		public UtilsDownloadBean[] newArray(int size) {
			return new UtilsDownloadBean[size];
		}

		@Override
		public UtilsDownloadBean createFromParcel(Parcel source) {
			return new UtilsDownloadBean(source);
		}
	};

	public static final Comparator<UtilsDownloadBean> constructTimeComparator  = new Comparator<UtilsDownloadBean>(){
		
		@Override
		public int compare(UtilsDownloadBean lhs, UtilsDownloadBean rhs) {
			// Orders beans by ascending creation time; comparing instead of subtracting keeps a
			// large gap between two long times from overflowing an int result.
			return lhs.constructTime < rhs.constructTime ? -1 : (lhs.constructTime == rhs.constructTime ? 0 : 1);
		}
		
	};
	
	public UtilsDownloadBean(Parcel source) {
		url = source.readString();
		path = source.readString();
		// Side-file paths are not parceled but rebuilt from the received path.
		pathBak = path + ".bak";
		pathCfg = path + ".cfg";
		pathTotle = path + ".totle";
		multipleThread = source.readInt() == 1 ? true : false;
		reDownloadTimes = source.readInt();
		startPos = source.readLong();
		downloadState = source.readInt();
		downloadSize = source.readLong();
		totleSize = source.readLong();
		downloadNow = source.readInt() == 1 ? true : false;
		taskId = source.readLong();
		// name, packageName, iconType and iconInfo are declared near the end of the class but sit
		// here in the stream, so any move here needs the same move in writeToParcel.
		name = source.readString();
		packageName = source.readString();
		iconType = source.readInt();
		iconInfo = source.readString();
		tag = source.readInt();
		constructTime = source.readLong();
		startDownloadTime = source.readLong();
		resumePos = source.readLong();
		showInDlManage = source.readInt() == 1 ? true : false;
		showInNotification = source.readInt() == 1 ? true: false;
		operatorType = source.readInt();
		module = source.readInt();
		isApk = source.readInt() == 1 ? true : false;
		infoId = source.readString();
		pic = source.readString();
		installing = source.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(path);
		dest.writeInt(multipleThread ? 1 : 0);
		dest.writeInt(reDownloadTimes);
		dest.writeLong(startPos);
		dest.writeInt(downloadState);
		dest.writeLong(downloadSize);
		dest.writeLong(totleSize);
		dest.writeInt(downloadNow ? 1 : 0);
		dest.writeLong(taskId);
		dest.writeString(name);
		dest.writeString(packageName);
		dest.writeInt(iconType);
		dest.writeString(iconInfo);
		dest.writeInt(tag);
		dest.writeLong(constructTime);
		dest.writeLong(startDownloadTime);
		dest.writeLong(resumePos);
		dest.writeInt(showInDlManage ? 1 : 0);
		dest.writeInt(showInNotification ? 1 : 0);
		dest.writeInt(operatorType);
		dest.writeInt(module);
		dest.writeInt(isApk ? 1 : 0);
		dest.writeString(infoId);
		dest.writeString(pic);
		dest.writeInt(installing ? 1 : 0);
	}

	/**
	 * 保存上次断点位置
	 */
	public synchronized void saveResumePos() {
		// Remembers the current downloadSize as the resume point, under the same lock as the other
		// synchronized accessors.
		this.resumePos = downloadSize;
	}
	
	/**
	 * 记录开始下载的时间
	 */
	public synchronized void recordStartDownloadTime() {
		this.startDownloadTime = System.currentTimeMillis();
	}

	/**
	 * 获取该任务下载的状态值
	 * @return
	 */
	public synchronized int getDownloadState() {
		return downloadState;
	}

	/**
	 * 设置状态
	 * @param state
	 */
	public synchronized void setDownloadState(int state) {
		downloadState = state;
	}

	/**
	 * 获得进度信息
	 * @return 进度信息
	 */
	public int getProgress() {
		// A zero total counts as unknown, so the .totle file is read; a missing or short file
		// still gives 0.
		if (totleSize == 0) {
			totleSize = readTotleSize();
		}
		// A zero count is likewise reloaded from the .cfg file, and startPos is moved to that
		// value.
		if (downloadSize == 0) {
			downloadSize = readDownloadSize();
			startPos = downloadSize;
		}

		int percent = 0;
		if (totleSize > 0) {
			// Multiplying before dividing keeps precision in long arithmetic: 500 of 2000 bytes
			// gives 50000 / 2000 = 25, and 1999 of 2000 truncates to 99.
			percent = (int) ((downloadSize * 100) / totleSize);

		}

		// Stays 0 while the total is unknown, which avoids dividing by zero.
		return percent;
	}

	/**
	 * 写下载完成大小
	 * @param length	
	 */
	public void writeDownloadSize(long length) {
		// Creates the .cfg file if absent, then overwrites its first eight bytes with length; any
		// failure is printed and ignored, so callers get no signal.
		File fileBak = new File(pathCfg);
		RandomAccessFile raf;
		try {
			if (!fileBak.exists()) {
				FileUtils.createFile(pathCfg, true);
			}
			// Mode "rws" makes each update to content and metadata reach storage synchronously.
			raf = new RandomAccessFile(fileBak, "rws");
			raf.seek(0);
			raf.writeLong(length);
			raf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取已下载的大小
	 * @return 已下载的大小
	 */
	public long readDownloadSize() {
		// Returns 0 when the .cfg file is missing or reading fails; for example, a file shorter
		// than eight bytes raises an EOFException, which the IOException handler takes.
		long downloadSize = 0;
		File fileBak = new File(pathCfg);
		if (fileBak.exists()) {
			RandomAccessFile raf;
			try {
				raf = new RandomAccessFile(fileBak, "rws");
				raf.seek(0);
				downloadSize = raf.readLong();
				raf.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return downloadSize;
	}

	/**
	 * 文件总大小字段记录
	 * @param length
	 */
	public void writeTotleSize(long length) {
		// The field is set before the file write, so the in-memory total holds length even if
		// writing the .totle file fails.
		this.totleSize = length;
		File fileBak = new File(pathTotle);
		RandomAccessFile raf;
		try {
			if (!fileBak.exists()) {
				FileUtils.createFile(pathTotle, true);
			}
			raf = new RandomAccessFile(fileBak, "rws");
			raf.seek(0);
			raf.writeLong(length);
			raf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取总大小
	 * @return 总大小
	 */
	public long readTotleSize() {
		// Mirrors readDownloadSize for the .totle file: it returns 0 when the file is missing or
		// unreadable, which getProgress treats as unknown.
		long totleSize = 0;
		File fileBak = new File(pathTotle);
		if (fileBak.exists()) {
			RandomAccessFile raf;
			try {
				raf = new RandomAccessFile(fileBak, "rws");
				raf.seek(0);
				totleSize = raf.readLong();
				raf.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return totleSize;
	}

	/**
	 * 增加回调接口
	 * @param callback
	 */
	public void addCallback(IUtilsDownloadCallback callback) {
		// Stays -1 when the new callback's session id cannot be read, so it then matches only
		// existing callbacks whose id is also -1.
		long sessionId = -1;
		try {
			sessionId = callback.getSessionId();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Walks backwards so that removing a null entry does not shift the entries still to be
		// visited.
		for (int i = callbacks.size() - 1; i >= 0; i--) {
			IUtilsDownloadCallback callback_temp = callbacks.get(i);
			if (callback_temp == null) {
				callbacks.remove(i);
			} else {
				try {
					// A callback with the same session id is already registered, so the new one is
					// dropped and each session id keeps one entry.
					if (callback_temp.getSessionId() == sessionId) {
						return;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		callbacks.add(callback);
	}

	/**
	 * 移除回调接口
	 * @param callback
	 */
	public void removeCallback(IUtilsDownloadCallback callback) {
		// Removes the first entry equal to callback; unlike addCallback, it does not look at
		// session ids.
		callbacks.remove(callback);
	}

	@Override
	public String toString() {
		return "UtilsDownloadBean [mTaskId=" + taskId + ", mUrl=" + url + ", mPath=" + path + ", mPath_bak=" + pathBak + ", mPath_cfg="
				+ pathCfg + ", mPath_total=" + pathTotle + ", mMultipleThread=" + multipleThread + ", mReDownloadTimes=" + reDownloadTimes
				+ ", mDownloadState=" + downloadState + ", mStartPos=" + startPos + ", mDownloadSize=" + downloadSize + ", mTotleSize="
				+ totleSize + ", mDownloadNow=" + downloadNow + ", mCallback=" + callbacks + ", mName="
				+ name + ", mPackageName=" + packageName + ", mIconType=" + iconType + ", mIconInfo="
				+ iconInfo + ", mTag=" + tag + ", mConstructTime=" + constructTime + ", mStartDownloadTime=" + startDownloadTime
				+ ", mResumePos=" + resumePos + ", mShowInDlManage=" + showInDlManage + ", mShowInNotificaton=" + showInNotification
				+ ", mOperatorType=" + operatorType + ", mModule=" + module + ", mIsApk=" + isApk
				+ ", mPic=" + pic +", mInfoId=" + infoId + ", mApp=" + app
				+ ", mInstalling=" + installing + ", mHandler=" + handler + "]";
	}

	/**
	 * Beans from the no-argument constructor get the name here from path, which must already be
	 * set, or the result is "null.bak".
	 */
	public String getPathBak() {
		if (pathBak == null) {
			pathBak = path + ".bak";
		}
		return pathBak;
	}

	/**
	 * Same lazy derivation as getPathBak, for the .cfg file.
	 */
	public String getPathCfg() {
		if (pathCfg == null) {
			pathCfg = path + ".cfg";
		}
		return pathCfg;
	}

	/**
	 * Same lazy derivation as getPathBak, for the .totle file.
	 */
	public String getPathTotle() {
		if (pathTotle == null) {
			pathTotle = path + ".totle";
		}
		return pathTotle;
	}

	/**
	 * 应用名字
	 */
	public String name;

	/**
	 * 包名
	 */
	public String packageName;

	/**
	 * 图标获取的方式
	 */
	public int iconType;

	/**
	 * 图标信息，可能是URL,或包名
	 */
	public String iconInfo;

	/**
	 * Not parceled; toString prints it.
	 */
	private Handler handler;

	/**
	 * 是否安装
	 */
	private boolean installing = false;

}
