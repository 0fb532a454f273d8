package com.evrotia.darlingclock.weather.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.weather.model.City;
import com.evrotia.darlingclock.weather.utils.AppParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The staged locating strategy: stage 1 asks the network and GPS providers together, stage 2 the
 * GPS provider alone and stage 3 the network provider alone, each waiting a given time for a fix.
 * A fix is then turned into a city by CityLookupTask. One stage runs at a time; starting another
 * or stop() ends the one before.
 */
public class LocationConfig {

    /** A stage got no fix in its time. */
    static final int ERROR_TIMEOUT = 6;
    /** No provider of a stage could be used. */
    static final int ERROR_NO_PROVIDER = 7;

    private Context context;
    private AppParams params;
    private GpsLocationProvider gpsProvider;
    private NetworkLocationProvider networkProvider;
    private StageCallback stageCallback;
    private LocationCallback callback;
    private CityLookupTask cityLookupTask;

    public LocationConfig(Context context, AppParams params) {
        this.context = context;
        this.params = params;
        gpsProvider = new GpsLocationProvider(context, this);
        networkProvider = new NetworkLocationProvider(context, this);
    }

    /**
     * Starts one locating stage.
     *
     * @param modeFlag the earlier stage that failed for an unexpected reason, 0 if none
     * @param stage    1, 2 or 3
     * @param openFix  the seconds the stage waits for a fix
     */
    public void locate(int modeFlag, int stage, int openFix, LocationCallback callback) {
        // Stopping first drops the earlier stage's and city lookup's later events and removes
        // their timeouts.
        stop();
        this.callback = callback;
        LogUtils2.d("WeatherModel", "locate stage " + stage + ", wait " + openFix + "s, mode " + modeFlag);
        // Either permission is enough. With neither, error 3 goes straight to the callback, with
        // no stage and no timeout.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            callback.onRequestError(3);
            return;
        }

        List<LocationProvider> providers = new ArrayList<LocationProvider>();
        // Stage 1 uses both providers, 3 the network only and 2 GPS only. Any other number leaves
        // the list empty and fails with 7.
        if (stage == 1 || stage == 3) {
            providers.add(networkProvider);
        }
        if (stage == 1 || stage == 2) {
            providers.add(gpsProvider);
        }
        if (providers.isEmpty()) {
            callback.onLocationFailed(ERROR_NO_PROVIDER);
            return;
        }
        // Created before any provider starts, so events sent during requestLocation are already
        // counted.
        stageCallback = new StageCallback(callback, providers);
        for (LocationProvider provider : providers) {
            // The timeout is armed before the request, so a provider that reports at once can
            // still remove it. openFix is in seconds: 30 becomes 30000 ms, computed as a long.
            provider.timeoutTask.start(openFix * 1000L);
            provider.requestLocation(stage, stageCallback);
        }
    }

    /**
     * Looks up the city of a fix on the city server; the result goes to the callback of the stage
     * that got the fix.
     */
    public void updateLocation(Location location) {
        if (location == null || callback == null) {
            return;
        }
        // Only the newest fix's lookup may report; an earlier one is cancelled.
        if (cityLookupTask != null) {
            cityLookupTask.cancel(true);
        }
        // The outer callback is used, because the StageCallback is already finished by the fix and
        // would drop the city.
        cityLookupTask = new CityLookupTask(context, callback, location, params.lang);
        cityLookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
    }

    /**
     * Ends the running stage and city lookup; their later results are dropped.
     */
    public void stop() {
        if (stageCallback != null) {
            stageCallback.finish();
            stageCallback = null;
        }
        if (cityLookupTask != null) {
            cityLookupTask.cancel(true);
            cityLookupTask = null;
        }
    }

    /**
     * Collects the providers' events of one stage: the first fix ends the stage, and the stage
     * fails when every provider has ended with an error or a timeout.
     */
    private class StageCallback implements LocationCallback {
        private LocationCallback target;
        private List<LocationProvider> providers;
        private int running;
        private boolean finished;

        StageCallback(LocationCallback target, List<LocationProvider> providers) {
            this.target = target;
            this.providers = providers;
            // Each error or timeout from a provider takes one off this count.
            this.running = providers.size();
        }

        void finish() {
            // Set before cancelling, so any event the cancelled providers send is ignored.
            finished = true;
            for (LocationProvider provider : providers) {
                provider.timeoutTask.stop();
                provider.cancel();
            }
        }

        @Override
        public void onRequestStarted(int code) {
            if (!finished) {
                target.onRequestStarted(code);
            }
        }

        @Override
        public void onRequestError(int code) {
            // Only the last provider to end is reported, with its own code. When one errors and
            // the other times out, the target hears just the later one, as an error or a failure.
            if (!finished && --running <= 0) {
                finish();
                target.onRequestError(code);
            }
        }

        @Override
        public void onLocationObtained(Location location) {
            // The first fix wins. The other provider is cancelled before the target hears of it.
            if (!finished) {
                finish();
                target.onLocationObtained(location);
            }
        }

        @Override
        public void onLocationFailed(int code) {
            if (!finished && --running <= 0) {
                finish();
                target.onLocationFailed(code);
            }
        }

        @Override
        public void onCityObtained(City city, Location location) {
            if (!finished) {
                target.onCityObtained(city, location);
            }
        }

        @Override
        public void onCityFailed() {
            if (!finished) {
                target.onCityFailed();
            }
        }
    }
}
