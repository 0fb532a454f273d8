/*
 * A daily alarm at an hour and minute with weekday repeat bits, read through the columns of
 * PROJECTION. Its next-ring delay comes from computeTriggerTime, which builds today's instance of
 * the stored time and hands it, with the repeat bits, to AlarmUtils.getNextTriggerDelay.
 */
package com.evrotia.darlingclock.bean;

import android.net.Uri;

import com.evrotia.darlingclock.Utils.AlarmUtils;

import java.util.Calendar;

/**
 * 普通闹钟：每天的某个时刻，按星期重复（起床、睡觉、跑步、问候、计时器）。
 */
public class AlarmBean extends AlarmBean2 {
    /**
     * Columns of the plain alarm table, in the order the cursor returns them.
     */
    public final static String[] PROJECTION = new String[] { "_id", // 0
            "hour", // 1
            "minutes", // 2
            "enabled", // 3
            "vibrate", // 4
            "label", // 5
            "ringtone", // 6
            "repeate_bit", // 7
            "snooze_state", // 8
            "alarm_type", // 9
            "ringtone_length_mode", // 10
            "remind_mode", // 11
            "shareSenderGoID", // 12
            "snoozeTimes" // 13
    };

    public final static Uri CONTENT_URI = AlarmRecord.ALARM_URI;

    /**
     * 最多可贪睡的次数，-1 表示不限次数
     */
    private int maxSnoozeTimes = 3;

    public AlarmBean() {

    }

    @Override
    void initDefaults() {
        // The cursor index noted beside each column in PROJECTION must stay in step with this
        // order.
        setQueryColumns(PROJECTION);
    }

    public int getMaxSnoozeTimes() {
        return maxSnoozeTimes;
    }

    public void setMaxSnoozeTimes(int maxSnoozeTimes) {
        this.maxSnoozeTimes = maxSnoozeTimes;
    }

    /**
     * Delay until the next ring: today at the stored hour and minute, moved on by the repeat bits.
     */
    @Override
    public long getTriggerTime() {
        return computeTriggerTime(System.currentTimeMillis());
    }

    @Override
    public long computeTriggerTime(long nowMillis) {
        // Both calendars start at the same instant, so the alarm is first placed on today's date.
        // At 22:00 an alarm for 07:30 becomes today at 07:30, already past, and moving it on is
        // left to getNextTriggerDelay.
        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMillis);
        final Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTimeInMillis(nowMillis);
        calendarTime.set(Calendar.HOUR_OF_DAY, getHourOfDay());
        calendarTime.set(Calendar.MINUTE, getMinute());
        calendarTime.set(Calendar.SECOND, 0);
        calendarTime.set(Calendar.MILLISECOND, 0);
        return AlarmUtils.getNextTriggerDelay(getRepeatBit(), now, calendarTime);
    }
}
