/*
 * Base class for schedule entries, holding the status, title, subtitle, count and timestamp that
 * AlarmGroup and AlarmItem inherit. The fields are protected, so subclasses can assign title and
 * subtitle directly.
 */
package com.evrotia.darlingclock.schedule.entry;

public class ClockBase {
    protected int status;
    protected String title;
    protected String subtitle;
    protected int count;
    protected long timestamp;

    public int getStatus() {
        return this.status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(final int count) {
        this.count = count;
    }
}
