/*
 * Obtains a position fix from the network location provider for a LocationCallback.
 * requestLocation checks the provider status, registers a listener with no minimum time or
 * distance, and reports a start or error code. The listener stops the inherited timeoutTask, logs
 * the fix and posts it to a Handler built in the constructor. That Handler removes the listener
 * before calling onLocationObtained, and cancel removes the listener the same way.
 */
package com.evrotia.darlingclock.weather.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evrotia.darlingclock.weather.utils.NetworkUtils2;

public class NetworkLocationProvider extends LocationProvider {

    private LocationManager locationManager;
    private NetworkLocationListener networkListener;
    private Handler handler;

    public NetworkLocationProvider(Context context, LocationConfig config) {
        super(context, config);
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // The handler must exist before any request, because the listener posts every fix to it.
        initHandler();
    }

    private void initHandler() {

        // Created with no Looper argument, so messages and the callback run on the thread that
        // constructed the provider.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:

                    stopUpdates();
                    Location location = (Location) msg.obj;
                    callback.onLocationObtained(location);
                    break;
                default:
                    break;
                }
            }
        };
    }

    @Override
    public void cancel() {
        stopUpdates();
    }

    /**
     * Clearing the field makes the next requestLocation create a fresh listener.
     */
    private void stopUpdates() {
        if(null != networkListener) {
            locationManager.removeUpdates(networkListener);
            networkListener = null;
        }
    }

    @Override
    public boolean requestLocation(final int timeGap, LocationCallback callback) {

        this.callback = callback;
        boolean ret = false;
        // Status 1 registers for updates and is the only branch that returns true; status 2 stops
        // the timeout and reports error 2, and any other status reports error 1.
        int networkState = NetworkUtils2.getLocationProviderStatus(locationManager, LocationManager.NETWORK_PROVIDER);

        if (networkState == 1) {

            // An existing listener is passed to requestLocationUpdates again as it is, without
            // first calling removeUpdates.
            if (null == networkListener ) {
                networkListener = new NetworkLocationListener();
            }

            // timeGap 1 reports start code 1 and timeGap 3 reports code 4; other values start
            // silently.
            if(1 == timeGap) {
                this.callback.onRequestStarted(1);
            }else if (3 == timeGap) {
                this.callback.onRequestStarted(4);
            }

            // Registration exceptions are ignored and true is still returned, so the caller waits
            // as if updates were coming.
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
            } catch (Throwable t) {

            }

            ret = true;

        } else if(networkState == 2) {

            timeoutTask.stop();
            this.callback.onRequestError(2);
        }else {
            timeoutTask.stop();
            this.callback.onRequestError(1);
        }

        return ret;
    }

    class NetworkLocationListener implements LocationListener {

        public void onLocationChanged(Location location) {

            if (location != null) {
                // The timeout is stopped before the fix is posted, so it cannot fire while the
                // message waits in the queue.
                timeoutTask.stop();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = location;
                handler.sendMessage(msg);
                Log.d("WeatherModel", "onLocationChanged: " + location.toString());
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }
}
