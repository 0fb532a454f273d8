package com.evrotia.darlingclock.module.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.evrotia.darlingclock.Utils.PrefsUtil;

import java.util.Calendar;

/**
 * Install facts of this user, recorded by init() at each start of the main process: when the app
 * was installed, whether it came as an upgrade over an older version, and whether this start is
 * the first after a fresh install ("alarm mode") or the first after an upgrade ("night mode").
 */
public class InstallTimeUtils {

    private static final String PREFS_NAME = "install_info";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_UPGRADE = "is_upgrade";

    /**
     * Held in memory for this process only, never stored. They are true just in the run whose init
     * saw the install or upgrade.
     */
    private static boolean firstRunAfterInstall;
    private static boolean firstRunAfterUpgrade;

    public static void init(Context context) {
        SharedPreferences prefs = PrefsUtil.getPreferences(PREFS_NAME);
        // Defaults if the package lookup fails: version 0 and now as both times, which counts as a
        // fresh install.
        int currentVersion = 0;
        long firstInstallTime = System.currentTimeMillis();
        long lastUpdateTime = firstInstallTime;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersion = info.versionCode;
            firstInstallTime = info.firstInstallTime;
            lastUpdateTime = info.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = prefs.edit();
        // The stored version code tells runs apart. Its absence means no earlier run kept a
        // record.
        if (!prefs.contains(KEY_VERSION_CODE)) {
            // No record yet: a fresh install, unless the package was updated over a version that
            // kept no record.
            boolean upgraded = lastUpdateTime > firstInstallTime;
            firstRunAfterInstall = !upgraded;
            firstRunAfterUpgrade = upgraded;
            // A first-install time of 0 or less is replaced by now, so the stored time is always
            // positive.
            editor.putLong(KEY_INSTALL_TIME, firstInstallTime > 0 ? firstInstallTime
                    : System.currentTimeMillis());
            editor.putBoolean(KEY_UPGRADE, upgraded);
        } else if (prefs.getInt(KEY_VERSION_CODE, 0) < currentVersion) {
            // Only a higher version than the one stored counts as an upgrade; a lower one flags
            // nothing.
            firstRunAfterUpgrade = true;
            editor.putBoolean(KEY_UPGRADE, true);
        }
        // Written on every run, so the next run compares against this version.
        editor.putInt(KEY_VERSION_CODE, currentVersion).apply();
    }

    /**
     * Install time in ms; the time of the first start if init has not recorded one.
     */
    public static long getInstallTime(Context context) {
        SharedPreferences prefs = PrefsUtil.getPreferences(PREFS_NAME);
        long time = prefs.getLong(KEY_INSTALL_TIME, 0L);
        // The first call without a record fixes the time that all later calls return.
        if (time <= 0) {
            time = System.currentTimeMillis();
            prefs.edit().putLong(KEY_INSTALL_TIME, time).apply();
        }
        return time;
    }

    /**
     * Calendar days since install, counting the install day as day 1.
     */
    public static int getInstallDays(Context context) {
        Calendar install = Calendar.getInstance();
        install.setTimeInMillis(getInstallTime(context));
        truncate(install);
        Calendar today = Calendar.getInstance();
        truncate(today);
        // Rounding absorbs a 23- or 25-hour day at a daylight-saving change. Installed yesterday
        // at 23:00 gives 1 day apart, so 2 is returned.
        long days = Math.round((today.getTimeInMillis() - install.getTimeInMillis())
                / (double) (24 * 60 * 60 * 1000L));
        // A clock set back before the install day still gives 1.
        return (int) Math.max(days, 0) + 1;
    }

    /**
     * True when this install came as an upgrade over an older version.
     */
    public static boolean isUpgrade(Context context) {
        return PrefsUtil.getPreferences(PREFS_NAME).getBoolean(KEY_UPGRADE, false);
    }

    /**
     * True only during the first start after a fresh install.
     */
    public static boolean isAlarmMode(Context context) {
        return firstRunAfterInstall;
    }

    /**
     * True only during the first start after an upgrade.
     */
    public static boolean isNightMode(Context context) {
        return firstRunAfterUpgrade;
    }

    private static void truncate(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
