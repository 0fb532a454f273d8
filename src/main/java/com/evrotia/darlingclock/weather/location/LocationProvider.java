package com.evrotia.darlingclock.weather.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A source of location fixes (GPS or network). LocationConfig starts a request with a timeout;
 * the provider stops the timeout when it reports a fix or an error.
 */
public abstract class LocationProvider {

    protected Context context;
    protected LocationCallback callback;
    protected TimeoutTask timeoutTask;

    public LocationProvider(Context context, LocationConfig config) {
        this.context = context;
        this.timeoutTask = new TimeoutTask();
    }

    /**
     * @param timeGap the locating stage (1 to 3) the request belongs to
     * @return true when the request was started
     */
    public abstract boolean requestLocation(int timeGap, LocationCallback callback);

    public abstract void cancel();

    /**
     * Ends the request when no fix came in time: the provider is cancelled and the callback gets
     * onLocationFailed(6).
     */
    class TimeoutTask implements Runnable {
        /**
         * Posted on the main looper, so the timeout runs on the main thread whichever thread
         * started it.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        void start(long millis) {
            // Removing first leaves one pending timeout, counted from the latest start.
            handler.removeCallbacks(this);
            handler.postDelayed(this, millis);
        }

        public void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // The provider is cancelled before the failure is reported.
            cancel();
            if (callback != null) {
                callback.onLocationFailed(LocationConfig.ERROR_TIMEOUT);
            }
        }
    }
}
