/*
 * Checks carrying and subtraction: 950 + 3724390 = 3725340 ms, which is 1 h, 2 min, 5 s and 340
 * ms, shown as 01:02:05 and 34.
 */
package com.evrotia.darlingclock.stopwatch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StopwatchTimeTest {

    @Test
    public void millisCarryIntoSecondsMinutesAndHoursAndLapsSubtract() {
        StopwatchTime time = new StopwatchTime();
        time.addMillis(950);
        time.addMillis(3724390);
        assertEquals("01:02:05", time.formatTime());
        assertEquals("34", time.getHundredths());

        StopwatchTime lap = new StopwatchTime();
        lap.addMillis(65000);
        // 3725340 - 65000 = 3660340 ms, that is 1 h 1 min 0 s.
        StopwatchTime split = time.subtract(lap);
        assertEquals("01:01:00", split.formatTime());
        assertEquals(3660340, split.totalMillis);
    }
}
