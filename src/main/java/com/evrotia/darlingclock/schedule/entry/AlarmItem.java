/*
 * Alarm entry with label, note, ringtone, summary, repeat index and color. Its time in
 * milliseconds is mirrored into a Calendar so date fields can be read from it. formatTime and
 * getAbsoluteDay derive display text and a day number from that time.
 */
package com.evrotia.darlingclock.schedule.entry;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmItem extends ClockBase {
    private String label;
    private String note;
    // 时间
    private Long time;
    private String ringtone;
    private String summary;
    private int repeatIndex;
    // 颜色，不带 "#" 的十六进制
    private String color;
    /**
     * Holds the creation time until setTime moves it.
     */
    private Calendar calendar = Calendar.getInstance();

    public String getLabel() {
        return this.label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public Long getTime() {
        return this.time;
    }

    public Calendar getCalendar() {
        return this.calendar;
    }

    public void setTime(final long time) {
        this.time = time;
        // Keeps the Calendar in step with time. getCalendar returns this same object, so a caller
        // that changes it also changes what getAbsoluteDay reads.
        this.calendar.setTimeInMillis(this.time);
    }

    public String getRingtone() {
        return this.ringtone;
    }

    public void setRingtone(final String ringtone) {
        this.ringtone = ringtone;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(final String summary) {
        this.summary = summary;
    }

    public int getRepeatIndex() {
        return this.repeatIndex;
    }

    public void setRepeatIndex(final int repeatIndex) {
        this.repeatIndex = repeatIndex;
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    public String formatTime() {
        final Format format = new SimpleDateFormat("HH:mm");
        // Gives 24-hour hours and minutes in the default time zone. The time must be set first,
        // because the formatter rejects a null value.
        return format.format(this.time);
    }

    public int getAbsoluteDay() {
        // Example: day 32 of year 2 gives 32 + (2 - 1) * 365 = 397.
        return this.calendar.get(Calendar.DAY_OF_YEAR) + (this.calendar.get(Calendar.YEAR) - 1) * 365;
    }

}
