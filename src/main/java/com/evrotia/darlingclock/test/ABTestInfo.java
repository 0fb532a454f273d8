package com.evrotia.darlingclock.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The test periods of an A/B test class: start[i] and end[i] ("yyyy-MM-dd HH:mm:ss", GMT+8) make
 * period i. rebuild clears the stored users before a new pick.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ABTestInfo {
    /**
     * start and end must be the same length, since index i of both forms period i.
     */
    String[] start();

    String[] end();

    boolean rebuild() default false;
}
