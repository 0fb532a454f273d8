package com.evrotia.darlingclock.ad;

import android.content.Context;

import com.evrotia.darlingclock.Utils.LogUtils2;

import java.lang.reflect.Method;

/**
 * The device key the ad SDK is initialized with: the Google advertising id. It is read through
 * Google Play services when they are on the device; the lookup blocks, so it must not run on the
 * main thread. Without them the key is "UNABLE-TO-RETRIEVE", which AdManager asks again for.
 */
public class DeviceInfo {

    private static final String UNAVAILABLE = "UNABLE-TO-RETRIEVE";

    private static DeviceInfo instance;

    private final Context context;

    private String deviceKey;

    private DeviceInfo(Context context) {
        // The singleton outlives any caller, so it keeps the application context rather than an
        // activity that could be destroyed.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * A key once read is kept; a failed read is tried again on the next call.
     */
    public synchronized String getDeviceKey() {
        if (deviceKey == null) {
            deviceKey = readAdvertisingId();
        }
        return deviceKey != null ? deviceKey : UNAVAILABLE;
    }

    private String readAdvertisingId() {
        try {
            // Looked up by reflection, so a device without the Play services library ends in the
            // catch below instead of failing to link.
            Class<?> client = Class.forName(
                    "com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class)
                    .invoke(null, context);
            Method getId = info.getClass().getMethod("getId");
            return (String) getId.invoke(info);
        } catch (Exception e) {
            LogUtils2.warn("DeviceInfo", "advertising id unavailable: " + e);
            // Returning null leaves deviceKey unset, so the next getDeviceKey call tries the
            // lookup again.
            return null;
        }
    }
}
