/*
 * Declares the callbacks a download task raises, from waiting through connecting and progress to
 * complete, pause, stop or fail; retry and fail carry an error code and message.
 */
package com.evrotia.commerce.dyload.download;

/**
 * 下载任务的事件监听。DownloadHandler 实现它来驱动任务，使用者通过 DownloadTask.addListener 注册。
 */
public interface IDownloadListener {

    void onDownloadWait(DownloadTask task);

    void onDownloadStart(DownloadTask task);

    void onDownloadConnecting(DownloadTask task);

    void onDownloadConnected(DownloadTask task);

    /**
     * @param progress 0 到 1 之间的进度
     */
    void onDownloadProgress(DownloadTask task, float progress);

    void onDownloadComplete(DownloadTask task);

    void onDownloadPause(DownloadTask task);

    void onDownloadStop(DownloadTask task);

    void onDownloadRetry(DownloadTask task, int errCode, String errMsg);

    void onDownloadFail(DownloadTask task, int errCode, String errMsg);
}
