package com.evrotia.darlingclock.analytics.event;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AlarmScheduler;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.statistics.StatisticsReporter;

/**
 * Tracks visits to the app's entrances (screens, tabs, modes), each named by an id such as "9"
 * for the settings screen. Each visit is counted for the day and queued as a launch record; the
 * queue goes to the statistics server on flush(), at start and once a day.
 */
public class EventTracker {

    private static final String PREFS_NAME = "event_tracker";
    /**
     * Queue of "id:rejoin" records joined by ';'; two visits of "9" today read "9:0;9:1".
     */
    private static final String KEY_PENDING = "pending";
    /**
     * Request code of the daily alarm; AlarmScheduler calls track() when it fires.
     */
    private static final int DAILY_REQUEST_CODE = 6;

    private static EventTracker instance;

    private String source = "";

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    private EventTracker() {
    }

    /**
     * Called once the app has started: sends what was queued before and plans the daily send.
     */
    public void start() {
        flush();
        scheduleDaily();
    }

    /**
     * The daily job: sends the queue and plans the next day.
     */
    public void track() {
        flush();
        scheduleDaily();
    }

    /**
     * Records one visit of the entrance.
     */
    public synchronized void track(String entranceId) {
        // A null or empty id is neither counted nor queued, so startSession() with no source set
        // records nothing.
        if (TextUtils.isEmpty(entranceId)) {
            return;
        }
        // Counted before the read below, so the day's first visit reads 1 and queues "0", and the
        // second reads 2 and queues "1".
        PrefsUtil.incrementDailyCount(PREFS_NAME, timeKey(entranceId), countKey(entranceId));
        // "1" marks a return to an entrance already visited today.
        String rejoin = getTodayCount(entranceId) > 1 ? "1" : "0";
        SharedPreferences prefs = getPrefs();
        String pending = prefs.getString(KEY_PENDING, "");
        // An id must not hold ';', which separates records. A ':' in it is fine, since flush()
        // splits at the last ':'.
        String record = entranceId + ":" + rejoin;
        prefs.edit().putString(KEY_PENDING, pending.isEmpty() ? record : pending + ";" + record)
                .apply();
    }

    /**
     * Sets the entrance that the next session belongs to.
     */
    public void setSource(String entranceId) {
        source = entranceId == null ? "" : entranceId;
    }

    /**
     * Starts a session of the current source, which counts as one visit of it.
     */
    public void startSession() {
        track(source);
    }

    /**
     * Visits of the current source today.
     */
    public int getTodayVisitCount() {
        return TextUtils.isEmpty(source) ? 0 : getTodayCount(source);
    }

    /**
     * Sends the queued visits. Before the app has started (no consent yet) they stay queued.
     */
    public synchronized void flush() {
        // The queue stays in the preferences, and start() flushes again once the app has started.
        if (!DarlingAlarmApp.appStarted) {
            return;
        }
        SharedPreferences prefs = getPrefs();
        String pending = prefs.getString(KEY_PENDING, "");
        if (pending.isEmpty()) {
            return;
        }
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        for (String record : pending.split(";")) {
            int split = record.lastIndexOf(':');
            // Skips pieces with no ':' or an empty id, such as the empty piece in "9:0;;9:1".
            if (split <= 0) {
                continue;
            }
            StatisticsReporter.uploadLaunchEvent(context, context.getPackageName(),
                    record.substring(0, split), record.substring(split + 1));
        }
        prefs.edit().remove(KEY_PENDING).apply();
    }

    private void scheduleDaily() {
        AlarmScheduler.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                .scheduleAlarm(DAILY_REQUEST_CODE, AlarmManager.INTERVAL_DAY);
    }

    private int getTodayCount(String entranceId) {
        return PrefsUtil.getDailyCount(PREFS_NAME, timeKey(entranceId), countKey(entranceId));
    }

    private SharedPreferences getPrefs() {
        return PrefsUtil.openMultiProcessPrefs(PREFS_NAME);
    }

    private static String timeKey(String entranceId) {
        return "time_" + entranceId;
    }

    private static String countKey(String entranceId) {
        return "count_" + entranceId;
    }
}
