package com.evrotia.darlingclock.Manager.ad;

import android.util.SparseBooleanArray;

/**
 * Per-module ad feature switches, set by a screen before the module's ad is loaded and read by the
 * ad slot that lays the ad out. A switch never set is off.
 */
public class AdSwitchManager {

    private static final AdSwitchManager instance = new AdSwitchManager();

    private final SparseBooleanArray switches = new SparseBooleanArray();

    private AdSwitchManager() {
    }

    public static AdSwitchManager getInstance() {
        return instance;
    }

    /**
     * A later call replaces the module's switch. Switches live in memory only, so all are off
     * again in a new process.
     */
    public synchronized void setAdSwitch(int moduleId, boolean enabled) {
        switches.put(moduleId, enabled);
    }

    /**
     * Locked like the setter, since SparseBooleanArray has no locking of its own.
     */
    public synchronized boolean isFeatureEnabled(int moduleId) {
        return switches.get(moduleId, false);
    }
}
