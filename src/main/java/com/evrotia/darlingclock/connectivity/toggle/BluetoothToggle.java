/*
 * Wraps the default BluetoothAdapter to read Bluetooth state as a small integer and flip it.
 * toggle first reads getBluetoothState, then disables or enables the adapter. If the platform
 * throws SecurityException, it logs the error and opens the system Bluetooth settings screen
 * instead.
 */
package com.evrotia.darlingclock.connectivity.toggle;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.evrotia.darlingclock.Utils.LogUtils2;

public class BluetoothToggle {
    private Context context;
    private BluetoothAdapter adapter;

    public BluetoothToggle(final Context context) {
        this.context = context;
        // May be null on devices without Bluetooth; both public methods check for this before
        // using the adapter.
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * @return -1 无蓝牙, -2 飞行模式下不可用, 1 已开启, 0 已关闭
     */
    public int getBluetoothState() {
        if (this.adapter == null) {
            return -1;
        }
        // On API levels below 11, an airplane-mode flag of 1 returns -2 without asking the adapter
        // at all.
        if (Build.VERSION.SDK_INT < 11 && Settings.System.getInt(this.context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1) {
            return -2;
        } else {
            final int state = this.adapter.getState();
            // A radio that is turning on counts as on, and one turning off counts as off. Example:
            // during STATE_TURNING_OFF this returns 0, so toggle calls enable.
            if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON) {
                return 1;
            }
            return 0;
        }
    }

    public void toggle() {
        if (this.adapter == null) {
            return;
        }
        final int status = getBluetoothState();
        // States -1 and -2 match neither branch, so toggle does nothing for them.
        if (status == 1) {
            try {
                this.adapter.disable();
            } catch (final SecurityException e) {
                LogUtils2.log("BlueToothHandler", "", e);
                openBluetoothSettings();
            }
        } else if (status == 0) {
            try {
                this.adapter.enable();
            } catch (final SecurityException e) {
                LogUtils2.log("BlueToothHandler", "", e);
                openBluetoothSettings();
            }
        }
    }

    private void openBluetoothSettings() {
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.android.settings", "com.android.settings.bluetooth.BluetoothSettings");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (final ActivityNotFoundException ex) {
            LogUtils2.log("BlueToothHandler", "", ex);
        }
    }
}
