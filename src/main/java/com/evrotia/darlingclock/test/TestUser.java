package com.evrotia.darlingclock.test;

/**
 * The test-user buckets ABTestManager picks from; each value is the group name that
 * ABTestManager.isInGroup compares against.
 */
public class TestUser {

    /**
     * Users who start inside test period 0: half in the test group, half in the control group.
     */
    @TestUserInfo(normal = true, group = 0, count = 1)
    public static final String TEST = "t";

    /**
     * Same group and count as TEST, so period-0 users split evenly between the two; raising one
     * count tilts the split.
     */
    @TestUserInfo(normal = true, group = 0, count = 1)
    public static final String CONTROL = "c";

    /**
     * Users who start after period 0 has ended.
     */
    @TestUserInfo(expired = true, group = 0)
    public static final String EXPIRED = "e";

    /**
     * Users who came by upgrading an older version (picked again on the first start after an
     * upgrade).
     */
    @TestUserInfo(future = true, group = 0)
    public static final String UPGRADE = "w";
}
