/*
 * Static helpers that answer two yes/no questions about the device: whether an active network is
 * connected, and whether a given location provider is enabled.
 */
package com.evrotia.darlingclock.weather.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils2 {
    /**
     * Method that checks if network connectivity is possible.
     * 
     * @param pContext Context.
     * @return true if network connectivity is possible, false otherwise.
     */
    public static boolean isNetworkAvailable(final Context pContext) {
        if (pContext == null) {
            return false;
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) pContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Having an active network is not enough; it must also report itself as connected.
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param pLocationManager 定位管理器
     * @param pLocationProvider 定位提供者
     * @return 1:开启,2:设置未开启,3：系统GPS问题
     */
    public static int getLocationProviderStatus(
            final LocationManager pLocationManager,
            final String pLocationProvider) {
        // The result starts as 2 (not enabled); it becomes 1 only when the provider reports
        // enabled, and 3 when the query itself throws, for example for an unknown provider name.
        int providerStatus = 2;
        boolean isLocationServiceEnabled = false;
        try {
            isLocationServiceEnabled = pLocationManager
                    .isProviderEnabled(pLocationProvider);
            if (isLocationServiceEnabled) {
                providerStatus = 1;
            }
        } catch (Exception e) {

            e.printStackTrace();
            providerStatus = 3;
        }
        return providerStatus;
    }
}
