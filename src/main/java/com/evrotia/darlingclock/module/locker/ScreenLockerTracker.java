package com.evrotia.darlingclock.module.locker;

import com.evrotia.darlingclock.Utils.PrefsUtil;

/**
 * Records when the user switched the screen locker: -1 while it is on, the time it was turned off
 * otherwise.
 */
public class ScreenLockerTracker {

    private static final String PREFS_NAME = "screen_locker_tracker";
    private static final String KEY_SWITCH_TIME = "switch_time";

    private static final ScreenLockerTracker instance = new ScreenLockerTracker();

    public static ScreenLockerTracker getInstance() {
        return instance;
    }

    private ScreenLockerTracker() {
    }

    /**
     * Pass -1 when the locker is turned on, and the switch-off time otherwise. The value is stored
     * as given, unchecked.
     */
    public void setSwitchTime(long time) {
        PrefsUtil.getPreferences(PREFS_NAME).edit().putLong(KEY_SWITCH_TIME, time).apply();
    }
}
