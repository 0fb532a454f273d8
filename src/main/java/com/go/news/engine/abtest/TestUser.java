package com.go.news.engine.abtest;

/**
 * The user groups ABTest draws from; each value is the group name that ABTest.isTestUser compares
 * against.
 */
public class TestUser {

    /**
     * Users who start inside test period 0, drawn with equal odds.
     */
    @TestUserModel(isTestUser = true, timePostion = 0, odds = 1)
    public static final String USER_A = "a";

    /**
     * A, T, B and C share period 0 and odds 1, so each gets a quarter of the drawn users (1 of 4).
     */
    @TestUserModel(isTestUser = true, timePostion = 0, odds = 1)
    public static final String USER_T = "t";

    @TestUserModel(isTestUser = true, timePostion = 0, odds = 1)
    public static final String USER_B = "b";

    /**
     * Changing one group's odds changes every group's share.
     */
    @TestUserModel(isTestUser = true, timePostion = 0, odds = 1)
    public static final String USER_C = "c";

    /**
     * Users who start when no test period is running.
     */
    @TestUserModel(isOverdueUser = true, timePostion = 0)
    public static final String USER_E = "e";

    /**
     * Users who came by upgrading an older version.
     */
    @TestUserModel(isUpGradeUser = true, timePostion = 0)
    public static final String USER_W = "w";
}
