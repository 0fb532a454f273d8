package com.evrotia.darlingclock.Manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.activity.AlarmLockActivity;

/**
 * Watches the lock state of the device for the locker: when the screen goes off with the locker
 * setting on, the locker (AlarmLockActivity) is started; when the user unlocks, the ad clicks made
 * under the keyguard (ClickTracker) are carried out. Also names the locker config's preferences.
 */
public class ScreenLockManager {

    /**
     * Preferences file of the screen-lock config.
     */
    public static final String SCREEN_LOCK_PREF = "screen_lock_config";
    public static final String SCREEN_CONFIG_UPDATE_TIME_KEY = "screen_lock_config_update_time";

    /**
     * Set when an ad was opened from the locker and waits for the unlock to show; cleared at the
     * unlock.
     */
    public static boolean unlockAdShown = false;

    private static ScreenLockManager instance;

    public static synchronized ScreenLockManager getInstance() {
        if (instance == null) {
            // The application context keeps the receiver registered for the life of the process
            // rather than of one screen.
            instance = new ScreenLockManager(DarlingAlarmApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    private ScreenLockManager(Context context) {
        // Screen-off is only delivered to receivers registered in code, so nothing is watched
        // until getInstance has run once. The receiver is never unregistered.
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(new UnlockReceiver(), filter);
    }

    private static class UnlockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                LogUtils2.d("ScreenLockManager", "unlocked, ad shown: " + unlockAdShown);
                // Cleared before the kept clicks run.
                unlockAdShown = false;
                ClickTracker.performPendingClicks();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                    && AppSettings.getInstance(context).isScreenLocker()) {
                // Reached only with the locker setting on. The setting is read at every
                // screen-off, so switching it needs no new registration.
                context.startActivity(AlarmLockActivity.createIntent(context));
            }
        }
    }
}
