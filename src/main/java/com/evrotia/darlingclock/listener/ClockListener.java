package com.evrotia.darlingclock.listener;

/**
 * Receives the text of a running clock: the main time on each tick, and the fine part (the
 * stopwatch's hundredths) where the clock has one.
 */
public interface ClockListener {

    void setTime(String time);

    /**
     * Only clocks with a fine part, such as the stopwatch, have text for this.
     */
    void setHundredths(String hundredths);
}
