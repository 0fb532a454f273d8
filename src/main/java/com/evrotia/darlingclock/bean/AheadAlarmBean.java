package com.evrotia.darlingclock.bean;

import android.net.Uri;

import com.evrotia.darlingclock.Utils.AlarmUtils;

import java.util.Calendar;

/**
 * 提醒闹钟：某个日期的某个时刻（自定义、生日、纪念日、信用卡、圣诞、赛事、开关、打开应用），可按月或按年重复，
 * 并可提前提醒。
 */
public class AheadAlarmBean extends AlarmBean2 {
    /**
     * Columns of the reminder alarm table, in the order the cursor returns them.
     */
    public final static String[] PROJECTION = new String[] { "_id", // 0
            "year", // 1
            "month", // 2
            "day", // 3
            "hour", // 4
            "minutes", // 5
            "enabled", // 6
            "vibrate", // 7
            "label", // 8
            "ringtone", // 9
            "repeate_bit", // 10
            "snooze_state", // 11
            "alarm_type", // 12
            "ringtone_length_mode", // 13
            "remind_mode", // 14
            "shareSenderGoID", // 15
            "aheadReminderMode", // 16
            "alarm_describe", // 17
            "custom_action" // 18
    };

    public final static Uri CONTENT_URI = AlarmRecord.AHEAD_ALARM_URI;

    /**
     * 提前提醒：0 不提前，1 15分钟，2 30分钟，3 1小时，4 3小时，5 1天，6 3天，7 5天
     */
    private int aheadReminderMode = 0;

    /**
     * "类型##内容"：开关闹钟为 "1##flightMode:1;wifiMode:0;..."，打开应用闹钟为 "2##包名:Activity"，
     * 11 和 12 是两者自动执行的形式。
     */
    private String profile = "";

    public AheadAlarmBean() {

    }

    @Override
    void initDefaults() {
        setQueryColumns(PROJECTION);
    }

    public int getAheadReminderMode() {
        return aheadReminderMode;
    }

    public void setAheadReminderMode(int aheadReminderMode) {
        this.aheadReminderMode = aheadReminderMode;
    }

    public String getProfile() {
        // setProfile() takes null as given, and it reads back as "".
        if (profile == null) {
            profile = "";
        }
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * The part of the profile after "##": the switch states or the "package:activity" to open;
     * "" when none is chosen.
     */
    public String getTargetName() {
        String[] parts = getProfile().split("##");
        // "1##" or a profile without "##" gives "", and "2##pkg:Act" gives "pkg:Act". Text after a
        // second "##" is not returned.
        return parts.length > 1 ? parts[1] : "";
    }

    /**
     * Delay until the next ring, from the stored date and time moved on by the repeat bits. A
     * year of 0 means the current year.
     */
    @Override
    public long getTriggerTime() {
        return computeTriggerTime(System.currentTimeMillis());
    }

    @Override
    public long computeTriggerTime(long nowMillis) {
        // Both calendars start from the same instant, so the delay depends only on nowMillis, not
        // on when the call runs.
        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMillis);
        final Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTimeInMillis(nowMillis);
        // A zero field keeps the value from now: month 0 with day 15 means the 15th of the current
        // month.
        if (getYear() != 0) {
            calendarTime.set(Calendar.YEAR, getYear());
        }
        if (getMonth() != 0) {
            // Stored months run 1 to 12 and Calendar's from 0, so a stored 3 (March) becomes 2.
            calendarTime.set(Calendar.MONTH, getMonth() - 1);
        }
        if (getDayOfMonth() != 0) {
            calendarTime.set(Calendar.DAY_OF_MONTH, getDayOfMonth());
        }
        calendarTime.set(Calendar.HOUR_OF_DAY, getHourOfDay());
        calendarTime.set(Calendar.MINUTE, getMinute());
        // Seconds and milliseconds are cleared so the ring lands on the minute itself.
        calendarTime.set(Calendar.SECOND, 0);
        calendarTime.set(Calendar.MILLISECOND, 0);
        return AlarmUtils.getNextTriggerDelay(getRepeatBit(), now, calendarTime);
    }
}
