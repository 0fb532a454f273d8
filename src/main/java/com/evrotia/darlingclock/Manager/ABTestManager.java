package com.evrotia.darlingclock.Manager;

import android.app.AlarmManager;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.model.AbTestConfig;
import com.evrotia.darlingclock.model.AbTestManager;
import com.evrotia.darlingclock.model.AdConfig;
import com.evrotia.darlingclock.model.ReminderConfig;
import com.evrotia.darlingclock.model.ScreenLockConfig;

/**
 * The app's holder of the remote A/B configs, fetched through the A/B test service by its base
 * class: the screen-lock config (primary), the ad configs by id, the reminder config (tertiary)
 * and the call-reminder config (quaternary).
 */
public class ABTestManager extends AbTestManager {

    /**
     * Request code of the refresh alarm; AlarmScheduler refreshes and plans the next one.
     */
    private static final int REFRESH_REQUEST_CODE = 2;

    private static ABTestManager instance;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized ABTestManager getInstance() {
        if (instance == null) {
            instance = new ABTestManager();
        }
        return instance;
    }

    private ABTestManager() {
    }

    public void refreshConfig() {
        fetchAbTestData();
    }

    /**
     * Plans a refresh every 8 hours.
     */
    public void startPolling() {
        // 8 * AlarmManager.INTERVAL_HOUR is 28,800,000 ms; REFRESH_REQUEST_CODE identifies this
        // alarm to AlarmScheduler.
        AlarmScheduler.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                .scheduleAlarm(REFRESH_REQUEST_CODE, 8 * AlarmManager.INTERVAL_HOUR);
    }

    /**
     * The ad config of one ad position; defaults when the server sent none for it.
     */
    public AdConfig getConfigById(int id) {
        // Ad positions are used directly as the ids here.
        return getAdConfig().getAdConfigByPosition(id);
    }

    public ScreenLockConfig getPrimaryConfig() {
        return getScreenLockConfig();
    }

    public ReminderConfig getTertiaryConfig() {
        return getReminderConfig();
    }

    public AbTestConfig getQuaternaryConfig() {
        return getAbTestConfig();
    }
}
