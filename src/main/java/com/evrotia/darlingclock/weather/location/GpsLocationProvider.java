/*
 * Obtains a position fix from the GPS provider for a LocationCallback. requestLocation checks the
 * provider status, registers a listener with no minimum time or distance, and reports a start or
 * error code. The listener stops the inherited timeoutTask and posts each fix to a Handler. The
 * Handler removes the listener before calling onLocationObtained, so updates stop once a fix is
 * delivered, and cancel removes it the same way.
 */
package com.evrotia.darlingclock.weather.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evrotia.darlingclock.weather.utils.NetworkUtils2;

public class GpsLocationProvider extends LocationProvider {

    private LocationManager locationManager;
    private GpsLocationListener gpsListener;

    public GpsLocationProvider(Context context, LocationConfig config) {
        super(context, config);
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Clearing the field makes the next requestLocation create a fresh listener.
     */
    private void stopUpdates() {
        if(null != gpsListener) {
            locationManager.removeUpdates(gpsListener);
            gpsListener = null;
        }
    }

    @Override
    public boolean requestLocation(int timeGap, LocationCallback callback) {

        this.callback = callback;
        boolean ret = false;
        // Status 1 registers for updates and is the only branch that returns true; status 2 stops
        // the timeout and reports error 2, and any other status reports error 1.
        int gpsState = NetworkUtils2.getLocationProviderStatus(locationManager, LocationManager.GPS_PROVIDER);

        if (gpsState == 1) {

            if (null == gpsListener ) {
                gpsListener = new GpsLocationListener();
            } else {
                // An existing listener is unregistered before reuse, so repeated requests do not
                // stack registrations.
                locationManager.removeUpdates(gpsListener);
            }

            // timeGap 1 reports start code 3 and timeGap 2 reports code 2; other values start
            // silently.
            if(1 == timeGap) {
                this.callback.onRequestStarted(3);
            } else if(2 == timeGap) {
                this.callback.onRequestStarted(2);
            }

            // Any exception from registration is ignored and true is still returned, so the caller
            // waits as if updates were coming.
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
            } catch (Throwable t) {

            }

            ret = true;

        } else if(gpsState == 2) {

            timeoutTask.stop();
            this.callback.onRequestError(2);
        }else {
            timeoutTask.stop();
            this.callback.onRequestError(1);
        }

        return ret;
    }

    @Override
    public void cancel() {
        stopUpdates();
    }

    /**
     * Built with no Looper argument, so it runs on the thread that constructed the provider, and
     * the callback is invoked there.
     */
    private Handler handler = new Handler() {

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

    class GpsLocationListener implements LocationListener {


        public void onLocationChanged(Location location) {

            if (location != null) {
                // The timeout is stopped on the listener's thread before the fix is posted, so it
                // cannot fire while the message waits in the queue.
                timeoutTask.stop();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = location;
                handler.sendMessage(msg);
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
