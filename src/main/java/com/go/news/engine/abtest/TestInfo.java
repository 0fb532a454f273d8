package com.go.news.engine.abtest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The test periods of an abtest class: startTime[i] and endTime[i] ("yyyy-MM-dd HH:mm:ss",
 * GMT+8) make period i. rebuild clears the stored user before a new one is drawn.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TestInfo {
    /**
     * Pairs with endTime by index, so both arrays must have the same length.
     */
    String[] startTime();

    String[] endTime();

    /**
     * Off by default: the stored user is kept.
     */
    boolean rebuild() default false;
}
