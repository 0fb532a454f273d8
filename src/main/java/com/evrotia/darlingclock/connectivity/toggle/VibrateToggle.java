/*
 * Sets vibrate behaviour for ringer and notifications through AudioManager and listens for
 * vibrate-setting change broadcasts. Each constructor call registers a receiver on the application
 * context and first unregisters the previous instance's receiver. That receiver is tracked in two
 * static fields under a class lock, so at most one receiver stays registered across instances.
 * setVibrate reads the ringer mode through isVibrateMode, writes both vibrate settings, and
 * changes the ringer mode only when the ringer is silent or vibrate.
 */
package com.evrotia.darlingclock.connectivity.toggle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

public class VibrateToggle {
    private Context context;
    private AudioManager audioManager;
    private VibrateReceiver receiver;
    private IntentFilter filter;
    /**
     * Shared across instances: the context and receiver of the most recent registration, kept so
     * the next constructor can unregister it.
     */
    private static Context registeredContext;
    private static VibrateReceiver registeredReceiver;

    public VibrateToggle(final Context context) {
        this.context = context;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.receiver = new VibrateReceiver();
        this.filter = new IntentFilter();
        this.filter.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
        // SwitchUtil makes a new instance per call, so only the latest instance keeps a
        // registered receiver.
        synchronized (VibrateToggle.class) {
            if (registeredReceiver != null) {
                // Unregisters through the same application context that was used to register.
                registeredContext.unregisterReceiver(registeredReceiver);
            }
            // The application context is used so the registration is not tied to the lifetime of
            // the context passed in.
            registeredContext = this.context.getApplicationContext();
            registeredReceiver = this.receiver;
            registeredContext.registerReceiver(this.receiver, this.filter);
        }
    }

    public boolean isVibrateMode() {
        final int mode = this.audioManager.getRingerMode();
        // Returns true only when the ringer mode is neither silent nor vibrate. setVibrate takes
        // true to mean the ringer is audible and its mode is left unchanged.
        if (mode != AudioManager.RINGER_MODE_SILENT && mode != AudioManager.RINGER_MODE_VIBRATE) {
            return true;
        } else {
            return false;
        }
    }

    public void setVibrate(final boolean vibrate) {
        // Example: vibrate true with a silent ringer turns both vibrate settings on and switches
        // the ringer to vibrate. Vibrate false with a vibrating ringer turns both off and switches
        // to silent. With an audible ringer, only the vibrate settings change.
        if (vibrate) {
            if (isVibrateMode()) {
                // 非静音模式下，打开静音调开关
                this.audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
                        AudioManager.VIBRATE_SETTING_ON);
                this.audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                        AudioManager.VIBRATE_SETTING_ON);
            } else {
                // 静音模式下，打开静音调开关，开启非静音模式
                this.audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
                        AudioManager.VIBRATE_SETTING_ON);
                this.audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                        AudioManager.VIBRATE_SETTING_ON);
                this.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
        } else if (isVibrateMode()) {
            Log.d("zxc", "openVibrate: ringer but close vibrate");
            // 非静音模式下，关闭静音调开关
            this.audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
                    AudioManager.VIBRATE_SETTING_OFF);
            this.audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                    AudioManager.VIBRATE_SETTING_OFF);
        } else {
            // 静音模式下，关闭静音调开关，开启静音模式
            this.audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
                    AudioManager.VIBRATE_SETTING_OFF);
            this.audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                    AudioManager.VIBRATE_SETTING_OFF);
            this.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    public void onVibrateSettingChanged() {

    }

    /**
     * A non-static inner class, so each receiver holds the VibrateToggle that created it and calls
     * that instance's hook.
     */
    class VibrateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only the vibrate-setting-changed action is passed on to the outer instance.
            if (AudioManager.VIBRATE_SETTING_CHANGED_ACTION.equals(intent.getAction())) {
                onVibrateSettingChanged();
            }
        }
    }

}
