package com.evrotia.darlingclock.Manager;

import android.content.SharedPreferences;

import com.evrotia.darlingclock.Utils.PrefsUtil;

/**
 * Remembers what the user has already seen or done, per key: a flag (a prompt, badge or guide has
 * been shown), a count and a time. Everything is kept in preferences, so it lasts across starts.
 */
public class BehaviorManager {

    private static final String PREFS_NAME = "user_behavior";

    private static BehaviorManager instance;

    private final SharedPreferences prefs;

    public static synchronized BehaviorManager getInstance() {
        if (instance == null) {
            instance = new BehaviorManager();
        }
        return instance;
    }

    private BehaviorManager() {
        prefs = PrefsUtil.getPreferences(PREFS_NAME);
    }

    /**
     * Flags, counts and times sit under their own prefixes ("flag_", "count_", "time_"), so one
     * key number can hold all three without clashing.
     */
    public void markShown(int key) {
        // apply writes in the background; a read right after already sees the new value.
        prefs.edit().putBoolean("flag_" + key, true).apply();
    }

    public boolean isShown(int key) {
        return prefs.getBoolean("flag_" + key, false);
    }

    public void clearFlag(int key) {
        prefs.edit().remove("flag_" + key).apply();
    }

    /**
     * 0 for a key never set.
     */
    public int getCount(int key) {
        return prefs.getInt("count_" + key, 0);
    }

    public void setCount(int key, int count) {
        prefs.edit().putInt("count_" + key, count).apply();
    }

    /**
     * The stored time in ms, 0 if none.
     */
    public long getTime(int key) {
        return prefs.getLong("time_" + key, 0L);
    }

    public void setTime(int key, long time) {
        prefs.edit().putLong("time_" + key, time).apply();
    }
}
