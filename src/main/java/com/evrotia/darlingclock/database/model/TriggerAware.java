package com.evrotia.darlingclock.database.model;

/**
 * A stored alarm that can tell when it rings next.
 */
public interface TriggerAware {

    /**
     * Milliseconds from now until the next ring; negative when it will not ring again.
     */
    long getTriggerTime();

    /**
     * Milliseconds from the given moment until the next ring; negative when it will not ring
     * again.
     */
    long computeTriggerTime(long startTime);
}
