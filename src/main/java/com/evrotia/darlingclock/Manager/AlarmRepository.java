/*
 * Reads three kinds of alarm from the app's content provider, builds the list of groups shown to
 * the user, and turns an alarm back into ContentValues for writing. loadAllAlarms runs one query
 * per URI and wraps each row in an Alarm tagged with its bean class name. It can optionally
 * re-schedule each alarm, then groups them: each normal and each reminder alarm gets a group of
 * its own, while custom alarms share one group per alarm type. buildContentValues writes the
 * columns common to every kind plus those that only one bean class has.
 */
package com.evrotia.darlingclock.Manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.evrotia.darlingclock.Utils.RepeatBits;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.TimeAlarm;
import com.evrotia.darlingclock.database.contract.AlarmContract;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AlarmRepository {

    /**
     * Holds no state of its own; the instance serves only as a shared entry point.
     */
    private static AlarmRepository instance = null;
    public static AlarmRepository getInstance(){
        if (instance == null){
            instance = new AlarmRepository();
        }
        return instance;
    }

    /**
     * Output order is all normal alarms, then all reminder alarms, then the custom groups in
     * ascending type value, because SparseArray keeps its keys sorted. For example, custom alarms
     * of types 3, 1 and 3 yield two groups: type 1 with one alarm, then type 3 with two. When
     * reSchedule is true, every alarm is scheduled as it is read, before grouping.
     */
    public List<AlarmGroupBean> loadAllAlarms(Context context, boolean reSchedule) {
        List<AlarmGroupBean> data = new ArrayList<>();
        List<Alarm> normalAlarms = queryNormalAlarms(context);
        List<Alarm> reminderAlarms = queryReminderAlarms(context);
        List<Alarm> customAlarms = queryCustomAlarms(context);

        // 普通闹钟组，每个独占一组
        for (Alarm alarm : normalAlarms) {
            if (reSchedule)
                alarm.scheduleAlarm(context);
            data.add(new AlarmGroupBean(alarm));
        }
        // 提醒闹钟组，每个独占一组
        for (Alarm alarm : reminderAlarms) {
            if (reSchedule)
                alarm.scheduleAlarm(context);
            data.add(new AlarmGroupBean(alarm));
        }
        // 自定义闹钟组，相同类型的闹钟成一组
        SparseArray<AlarmGroupBean> alarmGroupBeans = new SparseArray<>();
        for (Alarm alarm : customAlarms) {
            if (reSchedule)
                alarm.scheduleAlarm(context);
            // The first alarm of a type creates the group and later ones are appended, so within a
            // type the group keeps the query order.
            AlarmGroupBean group = alarmGroupBeans.get(alarm.alarmBean.getAlarmType().getTypeValue());
            if (group == null) {
                group = new AlarmGroupBean(alarm);
                alarmGroupBeans.put(alarm.alarmBean.getAlarmType().getTypeValue(), group);
            } else {
                group.addAlarm(alarm);
            }
        }

        for (int i = 0; i < alarmGroupBeans.size(); i++) {
            AlarmGroupBean alarm = alarmGroupBeans.valueAt(i);
            data.add(alarm);
        }
        return data;
    }
    /**
     * A null cursor yields an empty list, and the finally block closes the cursor even if building
     * an Alarm throws. The other two query methods follow the same pattern with their own URI,
     * projection and bean class.
     */
    private List<Alarm> queryNormalAlarms(Context context) {
        Cursor cursor = context.getContentResolver().query(AlarmContract.AlarmRecord.ALARM_URI,
                AlarmBean.PROJECTION, null,
                null, null);
        List<Alarm> alarms = new LinkedList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        alarms.add(new Alarm(cursor, AlarmBean.class.getName()));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return alarms;
    }

    private List<Alarm> queryReminderAlarms(Context context) {
        Cursor cursor = context.getContentResolver().query(AlarmContract.AlarmRecord.AHEAD_ALARM_URI,
                AheadAlarmBean.PROJECTION, null,
                null, null);
        List<Alarm> alarms = new LinkedList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        alarms.add(new Alarm(cursor, AheadAlarmBean.class.getName()));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return alarms;
    }

    private List<Alarm> queryCustomAlarms(Context context) {
        Cursor cursor = context.getContentResolver().query(AlarmContract.AlarmRecord.TIME_ALARM_URI,
                TimeAlarm.PROJECTION, null, null, null);
        List<Alarm> alarms = new LinkedList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        alarms.add(new Alarm(cursor, TimeAlarm.class.getName()));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return alarms;
    }

    /**
     * The capacity is only a sizing hint. A bean whose id is -1 gets no _id column.
     */
    public ContentValues buildContentValues(Alarm alarm, String[] PROJECTION) {
        ContentValues values = new ContentValues(PROJECTION.length + 1);
        if (alarm.alarmBean.getId() != -1L) {
            values.put("_id", alarm.alarmBean.getId());
        }
        // At most one of these branches applies, chosen by the bean's runtime class; a bean of any
        // other class gets only the common columns.
        if (alarm.alarmBean instanceof AlarmBean) {
            values.put("snoozeTimes", ((AlarmBean) alarm.alarmBean).getMaxSnoozeTimes());
        } else if (alarm.alarmBean instanceof AheadAlarmBean) {
            values.put("aheadReminderMode",
                    ((AheadAlarmBean) alarm.alarmBean).getAheadReminderMode());
            values.put("year", ((AheadAlarmBean) alarm.alarmBean).getYear());
            values.put("month", ((AheadAlarmBean) alarm.alarmBean).getMonth());
            values.put("day", ((AheadAlarmBean) alarm.alarmBean).getDayOfMonth());
            values.put("alarm_describe",
                    ((AheadAlarmBean) alarm.alarmBean).getDescription());
            values.put("custom_action",
                    ((AheadAlarmBean) alarm.alarmBean).getProfile());
        } else if (alarm.alarmBean instanceof TimeAlarm) {
            values.put("alarm_describe", alarm.alarmBean.getDescription());
        }
        values.put("snooze_state", alarm.alarmBean.getSnoozeMinutes());
        values.put("enabled", alarm.alarmBean.isEnable() ? 1 : 0);
        values.put("hour", alarm.alarmBean.getHourOfDay());
        values.put("minutes", alarm.alarmBean.getMinute());
        // A missing repeat value is replaced by RepeatBits(127), and that value is also set on the
        // bean itself, so building values changes the alarm as a side effect.
        if (alarm.alarmBean.getRepeatBit() != null) {
            values.put("repeate_bit", alarm.alarmBean.getRepeatBit().getValue());
        } else {
            alarm.alarmBean.setRepeatBit(new RepeatBits(127));
            values.put("repeate_bit",
                    alarm.alarmBean.getRepeatBit().getValue());
        }

        values.put("vibrate", alarm.alarmBean.isVibrate() ? 1 : 0);
        values.put("label", alarm.alarmBean.getLabel());
        values.put("alarm_type", alarm.alarmBean.getAlarmType().getTypeValue());
        // A null ringtone is written as an explicit SQL NULL rather than left out, so an update
        // with these values clears any stored ringtone.
        if (alarm.alarmBean.getRingtone() == null) {
            values.putNull("ringtone");
        } else {
            values.put("ringtone", alarm.alarmBean.getRingtone()
                    .toString());
        }
        // Columns and getters pair exactly as written: shareSenderGoID takes the ringtone name,
        // ringtone_length_mode takes getSnoozeTimes, and snooze_state above takes the snooze
        // minutes.
        values.put("shareSenderGoID",
                alarm.alarmBean
                        .getRingtoneName());
        values.put("ringtone_length_mode",
                alarm.alarmBean
                        .getSnoozeTimes());
        values.put("remind_mode", alarm.alarmBean.getRemindMode());
        return values;
    }
}
