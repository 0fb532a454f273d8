package com.evrotia.darlingclock.weather.http;

/**
 * The state of one request to the weather or city server: its status (8 while it runs, then the
 * server's result, 1 for success) and when it started and succeeded (elapsedRealtime).
 */
public class RequestState {

    private int status;
    /**
     * 0 until set. Both times come from SystemClock.elapsedRealtime, so wall-clock changes do not
     * affect them.
     */
    private long startTime;
    private long successTime;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSuccessTime(long successTime) {
        this.successTime = successTime;
    }
}
