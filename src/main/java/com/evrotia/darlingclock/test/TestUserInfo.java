package com.evrotia.darlingclock.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes one test-user bucket in TestUser: which pool it belongs to (normal users inside a
 * test period, users after the period has expired, or upgrade users), the period index (group)
 * and its weight in the random pick (count).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TestUserInfo {
    boolean normal() default false;

    boolean expired() default false;

    boolean future() default false;

    int group() default 0;

    /**
     * Weights are relative within a pool: two buckets of count 1 get half each, and counts 2 and 1
     * give two thirds and one third.
     */
    int count() default 1;
}
