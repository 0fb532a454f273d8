/*
 * Holds a stopwatch reading both as a running millisecond total and as hour, minute, second and
 * millisecond fields that addMillis keeps in step. Copies, differences and formatted strings are
 * derived from those values.
 */
package com.evrotia.darlingclock.stopwatch;

public class StopwatchTime implements Cloneable {
    public int hours = 0;
    public int minutes = 0;
    public int seconds = 0;
    public int millis = 0;

    public long totalMillis = 0;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    /**
     * Carries each full 1000 ms upward, e.g. millis 950 plus 80 gives 1030, which leaves millis 30
     * and adds one second. Hours wrap at 24 while totalMillis keeps counting, and the compound
     * assignment narrows the long argument to int.
     */
    public void addMillis(long millis) {
        totalMillis += millis;
        this.millis += millis;
        while (this.millis >= 1000) {
            this.millis -= 1000;
            seconds += 1;
            if (seconds >= 60) {
                seconds -= 60;
                minutes += 1;
                if (minutes >= 60) {
                    minutes -= 60;
                    hours += 1;
                    if (this.hours >= 24) {
                        this.hours -= 24;
                    }
                }
            }
        }
    }

    /**
     * Field-for-field copy through Object.clone; all fields are primitives, so the copy is
     * independent. Null is possible only if clone throws, which implementing Cloneable rules out.
     */
    public StopwatchTime copy() {
        StopwatchTime time = null;
        try {
            time = (StopwatchTime) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Rebuilds every field from the total difference, e.g. 65,230 minus 5,000 ms gives 60,230 ms,
     * which is 1 min 0 s 230 ms.
     */
    public StopwatchTime subtract(StopwatchTime subtractTime) {
        StopwatchTime subtracted = new StopwatchTime();
        subtracted.totalMillis = totalMillis - subtractTime.totalMillis;
        subtracted.millis = (int) (subtracted.totalMillis % 1000);
        subtracted.seconds = (int) ((subtracted.totalMillis / 1000) % 60);
        subtracted.minutes = (int) ((subtracted.totalMillis / 1000 / 60) % 60);
        subtracted.hours = (int) ((subtracted.totalMillis / 1000 / 60 / 60) % 24);
        return subtracted;
    }

    /**
     * Two digits from millis / 10: 230 ms gives 23, and 7 ms gives 00.
     */
    public String getHundredths() {
        return String.format("%02d", millis / 10);
    }

    /**
     * Shows MM:SS below one hour and HH:MM:SS otherwise.
     */
    public String formatTime() {

        return hours == 0 ? String.format("%02d:%02d", minutes, seconds) : String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public void reset() {
        totalMillis = 0;
        millis = 0;
        seconds = 0;
        minutes = 0;
        hours = 0;
    }
}
