package com.go.news.engine.abtest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes one user group of TestUser: the pool it is drawn from (test users inside a test
 * period, users after the periods are over, upgrade users), the index of its period and its
 * weight in the draw.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TestUserModel {
    /**
     * The three pool flags all default to false; the annotation itself does not stop more than one
     * being set on a field.
     */
    boolean isTestUser() default false;

    boolean isOverdueUser() default false;

    boolean isUpGradeUser() default false;

    int timePostion() default 0;

    /**
     * Weight of the group in the draw; groups left at the default 1 weigh alike.
     */
    int odds() default 1;
}
