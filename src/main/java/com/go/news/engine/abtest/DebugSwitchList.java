package com.go.news.engine.abtest;

/**
 * Switches for testing builds: the abtest user ("auto" draws one; any other value forces that
 * group) and a switch that puts the user in every group. Release values: "auto", off.
 */
public class DebugSwitchList {

    /**
     * To force a group, set a TestUser group name.
     */
    public static String sABTest_USER_TYPE = ABTest.AUTO_USER;

    public static boolean sABTest_swicth = false;
}
