package com.evrotia.darlingclock.database.contract;

import android.net.Uri;

/**
 * Contract of the app's own alarm provider (database.AlarmProvider): its authority and the content
 * URIs of its four tables. Plain weekday alarms (AlarmBean), reminder alarms with a date
 * (AheadAlarmBean), custom groups of time alarms (TimeAlarm) and the scheduled alarm instances.
 */
public interface AlarmContract {

    /**
     * Must equal the authority the provider is registered under, since AlarmProvider's matcher
     * compares URIs against this same constant.
     */
    String AUTHORITY = "com.evrotia.goclockex.alarmprovider";

    Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Table names and the URIs that reach them; a row is reached by appending its _id.
     */
    interface AlarmRecord {
        /**
         * These names are both the SQL table names and the URI path segments. Renaming one changes
         * the table the database creates and every URI that reaches it.
         */
        String ALARM_TABLE = "alarms";
        String AHEAD_ALARM_TABLE = "ahead_alarms";
        String TIME_ALARM_TABLE = "time_alarms";
        String INSTANCE_TABLE = "alarm_instances";

        /** 普通闹钟 (AlarmBean) */
        Uri ALARM_URI = Uri.withAppendedPath(BASE_URI, ALARM_TABLE);
        /** 提醒闹钟 (AheadAlarmBean) */
        Uri AHEAD_ALARM_URI = Uri.withAppendedPath(BASE_URI, AHEAD_ALARM_TABLE);
        /** 自定义闹钟 (TimeAlarm) */
        Uri TIME_ALARM_URI = Uri.withAppendedPath(BASE_URI, TIME_ALARM_TABLE);
        /** 闹钟实例 (AlarmInstance) */
        Uri INSTANCE_URI = Uri.withAppendedPath(BASE_URI, INSTANCE_TABLE);
    }
}
