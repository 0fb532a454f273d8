package com.evrotia.darlingclock.event;

/**
 * State of one download, posted on the default EventBus. Types: 3 progress, 4 error, 5 done.
 * Error codes: 1 network, 8 not enough space.
 */
public class DownloadEvent {

    private final long downloadId;
    private final int type;
    /**
     * Not set by the constructor, so it stays 0 unless the sender sets it. It matters for type 3.
     */
    private int progress;
    /**
     * Defaults to 0, which is neither listed code. It matters for type 4.
     */
    private int errorCode;

    public DownloadEvent(long downloadId, int type) {
        this.downloadId = downloadId;
        this.type = type;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public int getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
