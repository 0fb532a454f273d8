/*
 * Single time entry listed inside an AlarmGroup. It holds title, detail, label, position, repeat
 * type and a time in milliseconds mirrored into its own Calendar. Time text uses a format pattern
 * from the app's string resources, read through DarlingAlarmApp on each call.
 */
package com.evrotia.darlingclock.schedule.entry;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.goclockex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeSlot {
    private int position;
    // 标题
    private String title;
    // 详情
    private String detail;

    private Long timeMillis;

    private int repeatType;

    // label
    private String label;

    private int weekday;

    private Calendar calendar = Calendar.getInstance();

    public void setWeekday(final int weekday) {
        this.weekday = weekday;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getDetail() {
        return this.detail;
    }

    public void setDetail(final String detail) {
        this.detail = detail;
    }

    public Long getTimeMillis() {
        return this.timeMillis;
    }

    public void setTimeMillis(final long timeMillis) {
        this.timeMillis = timeMillis;
        // Keeps the Calendar matching timeMillis. Before this is called, the Calendar holds the
        // creation time and getTimeMillis returns null.
        this.calendar.setTimeInMillis(this.timeMillis);
    }

    public Calendar getCalendar() {
        return this.calendar;
    }

    public String getFormattedTime() {
        // Unboxes timeMillis, so calling this before setTimeMillis throws NullPointerException.
        return formatMillis(this.timeMillis);
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public int getRepeatType() {
        return this.repeatType;
    }

    public void setRepeatType(final int repeatType) {
        this.repeatType = repeatType;
    }

    public String formatMillis(final long millis) {
        // The pattern is read from resources on every call, so it follows the current resource
        // configuration. SimpleDateFormat throws IllegalArgumentException if the pattern is
        // invalid.
        final String format = DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.football_time_format);
        final SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(millis);
    }

}
