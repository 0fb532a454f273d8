package com.evrotia.darlingclock.test.toast;

/**
 * Switches for testing builds: the statistics SDK's log and the debug toasts (enabled), the A/B
 * test user ("auto" picks one at random; any other value forces that user) and a switch that puts
 * the user in every A/B group (allowAll). Release values: off, "auto", off.
 */
public class StatsLogLevel {

    public static boolean enabled = false;

    public static String userOverride = "auto";

    /**
     * True makes every group check pass, whatever user was picked, so it must stay false in
     * releases.
     */
    public static boolean allowAll = false;
}
