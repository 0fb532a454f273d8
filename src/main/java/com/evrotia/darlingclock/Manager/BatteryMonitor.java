/*
 * Tracks charging state and a coarse low/okay battery level, and forwards power broadcasts to
 * registered listeners. The singleton is built on the first getInstance call. Its constructor runs
 * updateBatteryState, which registers the power receiver and reads the sticky battery-changed
 * intent to set the starting values. After that, the receiver updates mCharging and mBatteryLevel
 * from the connect, disconnect, low and okay broadcasts, then calls each listener. On connect, it
 * may also open a bedside clock screen, depending on the bedside time window and settings in
 * AppSettings.
 */
package com.evrotia.darlingclock.Manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.activity.BedsideAutoEnterActivity;
import com.evrotia.darlingclock.activity.FullscreenClockActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BatteryMonitor {

    public interface Listener {

        public void onPowerConnected();

        public void onPowerDisconnected();

        public void onBatteryLow();

        public void onBatteryOkay();

    }

    private int mPlugged;
    private int mStatus;
    /**
     * -1 means not yet known, 1 means low and 2 means okay. Only the first reading computes it
     * from the percentage; after that, only the low and okay broadcasts change it.
     */
    private int mBatteryLevel = -1;
    private boolean mCharging = false;
    private BroadcastReceiver mPowerReceiver;
    private List<Listener> mListeners = new ArrayList<Listener>();

    /**
     * The holder class is loaded on the first getInstance call, so creation is lazy and the JVM
     * runs it once.
     */
    private static class InstanceHolder {
        private static final BatteryMonitor INSTANCE = new BatteryMonitor();
    }

    private BatteryMonitor() {
        updateBatteryState();
    }

    public static BatteryMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void updateBatteryState() {
        registerPowerReceiver();

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver just returns the current sticky battery intent without
        // registering anything.
        Intent batteryStatus = DarlingAlarmApp.getInstance().getApplicationContext().registerReceiver(null, ifilter);
        if (null != batteryStatus) {
            mStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging, as does an actively charging one.
            mCharging = mStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
                    mStatus == BatteryManager.BATTERY_STATUS_FULL;

            // How are we charging?
            mPlugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean usbCharge = mPlugged == BatteryManager.BATTERY_PLUGGED_USB;
            boolean acCharge = mPlugged == BatteryManager.BATTERY_PLUGGED_AC;

            if (mBatteryLevel == -1) {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Percentage is level times 100 over scale. For example, 12 of 100 gives 12, which
                // is below 15, so the level is 1 (low); 50 gives 2.
                float per = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100.0f / level;
                mBatteryLevel = per >= 15 ? 2 : 1;
            }

        }
    }

    /**
     * The receiver object is created once but registered on every call. It is registered without a
     * Handler, so onReceive and the listener callbacks run on the main thread.
     */
    private void registerPowerReceiver() {
        if (null == mPowerReceiver) {
            mPowerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                        onPowerConnected();
                    } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                        onPowerDisconnected();
                    } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
                        onBatteryLow();
                    } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
                        onBatteryOkay();
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        DarlingAlarmApp.getInstance().getApplicationContext().registerReceiver(mPowerReceiver, filter);
    }

    /**
     * Null and already-present listeners are ignored, so a listener is never called twice for one
     * event.
     */
    public void addListener(Listener listener) {
        if (null != listener && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        if (null != listener) {
            mListeners.remove(listener);
        }
    }

    public boolean isCharging() {
        return mCharging;
    }

    public boolean isBatteryLow() {
        return mBatteryLevel == 1;
    }

    private void onPowerConnected() {
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        AppSettings settings = AppSettings.getInstance(context);
        int startTime = settings.getBedsideStartTime();
        int endTime = settings.getBedsideEndTime();

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int currentTime = hour * 60 + minutes;
        // startTime and endTime are minutes of the day, and the window wraps past midnight. With
        // start 1320 (22:00) and end 420 (07:00), 23:30 (1410) and 06:00 (360) fall inside, but
        // 12:00 (720) does not.
        if ((currentTime <= 1440 && currentTime >= startTime) ||
                (currentTime <= endTime && currentTime >= 0)) {
            if (settings.isBedsideAutoLaunch()) {
                // With auto launch on, the full-screen clock opens every time power is connected
                // inside the window.
                FullscreenClockActivity.start(DarlingAlarmApp.getInstance().getApplicationContext(), "13");
            } else {
                // 距上次提示超过两天才显示提示
                if (settings.getBedsideTipCount() < 2) {
                    // Only the year and day of the year are set, so lastTipCal keeps the current
                    // time of day. The tip reappears once now passes that same clock time two days
                    // after the last tip, and only while the tip count is below 2.
                    int year = settings.getBedsideLastTipYear();
                    int day = settings.getBedsideLastTipDay();
                    Calendar lastTipCal = null;
                    if (year > 0 && day > 0) {
                        lastTipCal = Calendar.getInstance();
                        lastTipCal.set(Calendar.YEAR, year);
                        lastTipCal.set(Calendar.DAY_OF_YEAR, day);
                        lastTipCal.add(Calendar.DAY_OF_YEAR, 2);
                    }

                    final Calendar calendarNow = Calendar.getInstance();
                    calendarNow.add(Calendar.MILLISECOND, 1);

                    if (lastTipCal == null || calendarNow.after(lastTipCal)) {
                        settings.incrementBedsideTipCount();
                        settings.setBedsideLastTipYear(calendarNow.get(Calendar.YEAR));
                        settings.setBedsideLastTipDay(calendarNow.get(Calendar.DAY_OF_YEAR));

                        BedsideAutoEnterActivity.start(DarlingAlarmApp.getInstance().getApplicationContext());
                    }
                }
            }
        }
        // The charging flag and listeners are updated even when power is connected outside the
        // bedside window.
        mCharging = true;
        if (!mListeners.isEmpty()) {
            for (Listener listener : mListeners) {
                if (null != listener) {
                    listener.onPowerConnected();
                }
            }
        }
    }

    private void onPowerDisconnected() {
        mCharging = false;
        if (!mListeners.isEmpty()) {
            for (Listener listener : mListeners) {
                if (null != listener) {
                    listener.onPowerDisconnected();
                }
            }
        }
    }

    private void onBatteryLow() {
        mBatteryLevel = 1;
        if (!mListeners.isEmpty()) {
            for (Listener listener : mListeners) {
                if (null != listener) {
                    listener.onBatteryLow();
                }
            }
        }
    }

    private void onBatteryOkay() {
        mBatteryLevel = 2;
        if (!mListeners.isEmpty()) {
            for (Listener listener : mListeners) {
                if (null != listener) {
                    listener.onBatteryOkay();
                }
            }
        }
    }
}
