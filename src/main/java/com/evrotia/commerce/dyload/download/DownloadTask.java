/*
 * Holds the state of one download: source URL and target path, size and progress counters, HTTP
 * timeouts and headers, retry limits, a status code and its registered listeners. Most setters
 * return the task itself so settings can be chained before start. start derives an id from the URL
 * and file path if none is set, then hands the task to the DownloadManager singleton; pause and
 * stop refer to the task only by that id. DownloadInfoTable stores id, URL, path, size, downloaded
 * bytes, status and spend time, and rebuilds tasks through the package-private six-argument
 * constructor. Status values 1 to 4 read as waiting, downloading, downloaded and paused, and the
 * initial -1 matches none of them.
 */
package com.evrotia.commerce.dyload.download;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * DownloadTask 下载任务管理类
 *
 */
public class DownloadTask {
    /**
     * download info
     */
    protected long mId = 0L;
    protected String mUrl;
    protected String mIp;
    protected int mNetworkType;
    protected String mFilePath;
    protected Object mTag;
    /**
     * Keyed tags live apart from the single mTag. The map stays null until the first setTag(key,
     * value) call creates it.
     */
    protected HashMap<String, Object> mTagsMap;
    protected boolean mIsOnlyWifi;

    /**
     * file size and downloaded bytes
     */
    protected long mFileSize = 0L;
    protected long mDownloadedBytes = 0L;
    protected long mSpendTime = 0L;

    /**
     * http setting
     */
    protected int mHttpConnectTimeout = 60000;
    protected int mHttpReadTimeout = 60000;
    protected HttpRequestProperties mRequestProperties;

    /**
     * status
     */
    protected int mMaxRetryTimes = 3;
    /**
     * Compared against mMaxRetryTimes in hasRetryTimes.
     */
    protected int mRetryCount = 0;
    protected boolean mIsNotifyProgress = true;
    protected float mProgressPrecision = 0.01f;
    /**
     * Starts at -1, so a new task counts as neither active, paused nor downloaded until a status
     * is assigned.
     */
    protected int mStatus = -1;
    protected int mErrorCode;
    protected String mErrorMsg;

    /**
     * listeners
     */
    protected List<IDownloadListener> mListeners = new CopyOnWriteArrayList<IDownloadListener>();
    protected boolean mIsNotifyOnUIThread = false;

    /**
     * Constructor for a new task: only the URL is set, and the id stays 0 until start generates
     * one.
     */
    DownloadTask(String url) {
        mUrl = url;
    }

    /**
     * Used by DownloadInfoTable to rebuild a stored task. Spend time is set separately, and
     * settings that are not stored, such as headers, tags, listeners, timeouts and retry limits,
     * keep their defaults.
     */
    DownloadTask(long id, String url, String filePath, long fileSize, long downloadedBytes, int status) {
        mId = id;
        mUrl = url;
        mFilePath = filePath;
        mFileSize = fileSize;
        mDownloadedBytes = downloadedBytes;
        mStatus = status;
    }

    public long getId() {
        return mId;
    }

    public DownloadTask setId(long id) {
        mId = id;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public DownloadTask setUrl(String url) {
        mUrl = url;
        return this;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    public void setNetworkType(int networkType) {
        mNetworkType = networkType;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public DownloadTask setFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    public Object getTag() {
        return mTag;
    }

    public DownloadTask setTag(Object tag) {
        mTag = tag;
        return this;
    }

    /**
     * 获取自定义Tag
     * @param key tag key
     */
    public Object getTag(String key) {
        // Returns null both when no keyed tag has been set and when the key is absent.
        return mTagsMap == null ? null : mTagsMap.get(key);
    }

    /**
     * 设置自定义Tag
     */
    public DownloadTask setTag(String key, Object tag) {
        if (mTagsMap == null) {
            mTagsMap = new HashMap<String, Object>();
        }
        mTagsMap.put(key, tag);
        return this;
    }

    public boolean isOnlyWifi() {
        return mIsOnlyWifi;
    }

    public DownloadTask setOnlyWifi(boolean mIsOnlyWifi) {
        this.mIsOnlyWifi = mIsOnlyWifi;
        return this;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public DownloadTask setFileSize(long fileSize) {
        mFileSize = fileSize;
        return this;
    }

    public long getDownloadedBytes() {
        return mDownloadedBytes;
    }

    public DownloadTask setDownloadedBytes(long downloadedBytes) {
        mDownloadedBytes = downloadedBytes;
        return this;
    }

    public long getSpendTime() {
        return mSpendTime;
    }

    public void setSpendTime(long spendTime) {
        mSpendTime = spendTime;
    }

    public int getHttpConnectTimeout() {
        return mHttpConnectTimeout;
    }

    public DownloadTask setHttpConnectTimeout(int httpConnectTimeout) {
        mHttpConnectTimeout = httpConnectTimeout;
        return this;
    }

    public int getHttpReadTimeout() {
        return mHttpReadTimeout;
    }

    public DownloadTask setHttpReadTimeout(int httpReadTimeout) {
        mHttpReadTimeout = httpReadTimeout;
        return this;
    }

    public int getMaxRetryTimes() {
        return mMaxRetryTimes;
    }

    public DownloadTask setMaxRetryTimes(int maxRetryTimes) {
        mMaxRetryTimes = maxRetryTimes;
        return this;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public DownloadTask setRetryCount(int retryCount) {
        mRetryCount = retryCount;
        return this;
    }

    public void setNotifyProgress(boolean isNotifyProgress) {
        mIsNotifyProgress = isNotifyProgress;
    }

    public void setProgressPrecision(float progressPrecision) {
        mProgressPrecision = progressPrecision;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Protected, so status can only be changed from this package or from subclasses.
     */
    protected void setStatus(int status) {
        mStatus = status;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public DownloadTask setErrorCode(int errorCode) {
        mErrorCode = errorCode;
        return this;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public DownloadTask setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
        return this;
    }

    public DownloadTask addListener(IDownloadListener listener) {
        // The contains check keeps each listener registered at most once. The list is
        // copy-on-write, so adding or removing a listener while another thread iterates over it
        // does not disturb that iteration.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        return this;
    }

    public void removeListener(IDownloadListener listener) {
        mListeners.remove(listener);
    }

    public boolean isNotifyOnUIThread() {
        return mIsNotifyOnUIThread;
    }

    public DownloadTask setNotifyOnUIThread(boolean notifyOnUIThread) {
        this.mIsNotifyOnUIThread = notifyOnUIThread;
        return this;
    }

    /**
     * addRequestProperty.
     *
     * @param field  the name of the property, i.e. {@code Accept-Encoding}.
     * @param newValue the value of the property, i.e. {@code gzip}.
     */
    public DownloadTask addRequestProperty(String field, String newValue) {
        // Null header names are rejected at once; the header collection is created with the first
        // header.
        if (field == null) {
            throw new NullPointerException("field == null");
        }
        if (mRequestProperties == null) {
            mRequestProperties = new HttpRequestProperties();
        }
        mRequestProperties.addHeader(field, newValue);
        return this;
    }

    public boolean isValid() {
        // Checks only for null, so empty strings pass here, although generateId treats empty
        // values as missing.
        return !(mUrl == null || mFilePath == null);
    }

    public float getDownloadProgress() {
        // Progress as a fraction of the file size: for example, 250 of 1000 bytes gives 0.25. A
        // size of 0 returns 0 instead of the NaN or infinity that float division would give.
        return 0L == mFileSize ? 0 : (float)mDownloadedBytes / mFileSize;
    }

    public boolean isOnWait() {
        return 1 == mStatus;
    }

    public boolean isDownloading() {
        return 2 == mStatus;
    }

    public boolean isDownloaded() {
        return 3 == mStatus;
    }

    public boolean isPaused() {
        return 4 == mStatus;
    }

    public boolean isActive() {
        // Active means waiting (1) or downloading (2).
        return isOnWait() || isDownloading();
    }
    
    public long start(Context context) {
        // The id is generated before the task is handed over, so the returned id matches the one
        // the manager receives. If no id is set and the URL or path is empty, the id stays 0 and 0
        // is returned.
        generateId();
        DownloadManager.getsInstance(context).startDownload(this);
        return mId;
    }

    public void pause(Context context) {
        // Only the id is passed, so this acts on whatever task start registered under that id.
        DownloadManager.getsInstance(context).pauseDownload(mId);
    }

    public void stop(Context context) {
        DownloadManager.getsInstance(context).stopDownload(mId);
    }

    private long generateId() {
        // A non-zero id, including one restored from the table, is kept, so a task's identity does
        // not change once assigned.
        if (mId != 0L) {
            return mId;
        }
        if (!TextUtils.isEmpty(mFilePath) && !TextUtils.isEmpty(mUrl)) {
            // The id is derived by DownloadUtil from the URL and file path, so the same pair gives
            // the same id each time.
            mId = DownloadUtil.generateId(mUrl, mFilePath, false);
            return mId;
        }

        return 0L;
    }

    public boolean hasRetryTimes() {
        // Returns true while the retry count is at most the maximum; with the default maximum of
        // 3, counts 0 through 3 give true and 4 gives false.
        return mMaxRetryTimes >= mRetryCount;
    }

    @Override
    public String toString() {
        // A null tag is printed as the text "null"; size and downloaded bytes are printed as whole
        // numbers.
        return String.format("DownloadTask--> mId:%d, mIsOnlyWifi:%b, mIsNotifyOnUIThread:%b, " +
                "mTag:%s, mFileSize:%d, mDownloadedBytes:%d, mFilePath:%s, mUrl:%s",
                mId, mIsOnlyWifi, mIsNotifyOnUIThread, mTag == null? "null" : mTag,
                mFileSize, mDownloadedBytes, mFilePath, mUrl);
    }
}
