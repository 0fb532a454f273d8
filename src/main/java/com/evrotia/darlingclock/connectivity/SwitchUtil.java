/*
 * Static helpers that drive a device radio or audio setting toward a requested on/off value. Wi-Fi
 * is set directly through WifiManager. When that call throws SecurityException, the system Wi-Fi
 * settings screen opens instead. Bluetooth and vibration are handed to BluetoothToggle and
 * VibrateToggle, each built fresh per call, so no state is held between calls.
 */
package com.evrotia.darlingclock.connectivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.connectivity.toggle.BluetoothToggle;
import com.evrotia.darlingclock.connectivity.toggle.VibrateToggle;

public class SwitchUtil {

    public static void setWifiEnabled(final Context context, final boolean mode) {
        final WifiManager wm = (WifiManager) (context.getSystemService(Context.WIFI_SERVICE));
        // Acts only when the current state differs from the requested one. Asking for the state
        // Wi-Fi already has does nothing and opens no settings screen.
        if (wm.isWifiEnabled() != mode) {
            // The two branches differ only in the value passed to setWifiEnabled; each repeats the
            // same fallback to the settings screen.
            if (wm.isWifiEnabled()) {
                try {
                    wm.setWifiEnabled(false);
                } catch (final SecurityException e) {
                    // When the platform refuses the direct change, the user is sent to the system
                    // Wi-Fi settings screen to change it by hand. NEW_TASK lets the activity start
                    // from a non-activity context such as an application or service context.
                    LogUtils2.log("SwitcherUtil", "", e);
                    try {
                        final Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (final ActivityNotFoundException ex) {
                        // If the settings activity cannot be found, the failure is only logged and
                        // the Wi-Fi state stays as it was.
                        LogUtils2.log("SwitcherUtil", "", ex);
                    }
                }
            } else {
                try {
                    wm.setWifiEnabled(true);
                } catch (final SecurityException e) {
                    LogUtils2.log("SwitcherUtil", "", e);
                    try {
                        final Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (final ActivityNotFoundException ex) {
                        LogUtils2.log("SwitcherUtil", "", ex);
                    }
                }
            }
        }
    }

    public static void setVibrateMode(final Context ctx, final boolean vibrate) {
        // Each new VibrateToggle also registers its broadcast receiver, replacing the one
        // registered by the previous instance.
        final VibrateToggle vt = new VibrateToggle(ctx);
        vt.setVibrate(vibrate);
    }

    /**
     * Relies on BluetoothToggle, whose toggle flips the current state, so it is only called
     * when the state differs.
     */
    public static void setBluetoothEnabled(final Context context, final boolean enabled) {
        final BluetoothToggle ct = new BluetoothToggle(context);
        // getBluetoothState returns 1 for on or turning on, and any other value (0, -1, -2) counts
        // as off. Disabling in those cases does nothing. Enabling calls toggle, which itself acts
        // only when the state is 0.
        if ((ct.getBluetoothState() == 1) != enabled) {
            ct.toggle();
        }
    }

    public static void setAirplaneMode(final Context context, final boolean enabled) {
        final BluetoothToggle blueAdapter = new BluetoothToggle(context);
        final int status = blueAdapter.getBluetoothState();
        // 1: 已开启, 0: 已关闭
        if (enabled && status == 1) {
            return;
        } else if (!enabled && status == 0) {
            return;
        }
        blueAdapter.toggle();
    }

    public static void openAirplaneSettings(final Context context) {
        // Opens the system airplane-mode settings screen as a new task. Any exception from
        // starting it is caught, so the caller is not interrupted.
        final Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (final Exception e) {

        }
    }
}
