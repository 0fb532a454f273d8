/*
 * Models a clock alarm set by hour and minute. The trigger delay comes from
 * AlarmUtils.getNextTriggerDelay, using the alarm's repeat bits to pick the day. Copies come only
 * from the parent's copy, because this class adds no state of its own.
 */
package com.evrotia.darlingclock.bean;

import com.evrotia.darlingclock.Utils.AlarmUtils;

import java.util.Calendar;

/**
 * 表示一个时钟的模型
 * 
 */
public class TimeAlarm extends AlarmBean2{
    /**
     * The trailing numbers are the cursor column positions; initDefaults registers this array as
     * the query columns.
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
            "snooze_state", // 11
            "alarm_describe", // 12
            "remind_mode", // 13
            "shareSenderGoID" // 14
    };
    public TimeAlarm() {
        
    }

    @Override
    public Object clone() throws CloneNotSupportedException {        
        return this.duplicate();
    }
    
    @Override
    public AlarmBean2 copy() throws CloneNotSupportedException {        
        return this.duplicate();
    }

    /**
     * Only the hour and minute are taken from the calendar; every other field keeps its
     * constructor default.
     */
    public static TimeAlarm fromTime(Calendar calendar){
        TimeAlarm timeAlarm = new TimeAlarm();
        timeAlarm.setHourOfDay(calendar.get(Calendar.HOUR_OF_DAY));
        timeAlarm.setMinute(calendar.get(Calendar.MINUTE));
        return timeAlarm;
    }
    
    @Override
    void initDefaults() {
        setQueryColumns(PROJECTION);
    }
    
    /**
     * The target is today at the alarm's hour and minute, with seconds and milliseconds left at
     * the current values. getNextTriggerDelay then chooses the day from the repeat bits.
     */
    @Override
    public long getTriggerTime() {
        final Calendar now = Calendar.getInstance();
        final Calendar calendarTime = Calendar.getInstance();
        calendarTime.set(Calendar.HOUR_OF_DAY, getHourOfDay());
        calendarTime.set(Calendar.MINUTE, getMinute());
        return AlarmUtils.getNextTriggerDelay(getRepeatBit(), now, calendarTime);
    }    
    
    @Override
    public long computeTriggerTime(long nowMillis) {
        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMillis);
        final Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTimeInMillis(nowMillis);
        calendarTime.set(Calendar.HOUR_OF_DAY, getHourOfDay());
        calendarTime.set(Calendar.MINUTE, getMinute());
        return AlarmUtils.getNextTriggerDelay(getRepeatBit(), now, calendarTime);
    }
    
    public TimeAlarm duplicate() throws CloneNotSupportedException {        
        TimeAlarm timeAlarm = (TimeAlarm)super.copy();
        return timeAlarm;
    }
    
    @Override
    public String toString() {
        return super.toString();
    }
}
