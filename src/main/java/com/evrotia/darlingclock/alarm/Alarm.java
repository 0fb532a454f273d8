/*
 * Represents one alarm by wrapping a persisted AlarmBean2 subtype and turning it into scheduled
 * AlarmInstance objects. Rows are read from the content provider through the Cursor constructor,
 * which picks the bean subtype from a class name and fills it column by column. The static helpers
 * insert, update, query and delete those rows by appending the bean's id to its content URI.
 * computeInstance works out the next trigger time for the bean's kind, and scheduleAlarm persists
 * that instance and hands it to AlarmStateManager. The last computed instance is kept in the
 * alarmInstance field.
 */
package com.evrotia.darlingclock.alarm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AlarmCacheManager;
import com.evrotia.darlingclock.Manager.AlarmRepository;
import com.evrotia.darlingclock.Manager.AlarmStateManager;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.RepeatBits;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.darlingclock.bean.TimeAlarm;
import com.evrotia.darlingclock.database.contract.AlarmContract.AlarmRecord;
import com.evrotia.goclockex.R;

import java.util.Calendar;
import java.util.Map;

/**
 * Container class for storing data to display and persist an alarm.
 * 是否可以分开？
 */
public final class Alarm implements Parcelable, AlarmRecord, Cloneable {
    /**
     * Holds every stored setting. Its concrete subtype decides the content URI and the column set
     * used by insert, update and the Cursor constructor. An id of -1 marks a bean that has not
     * been saved yet.
     */
    public AlarmBean2 alarmBean = null;

    // 产生的实例
    public AlarmInstance alarmInstance = null;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy(), so a clone gets its own bean rather than sharing this one's.
        return copy();
    }

    /**
     * Builds an unsaved, enabled, vibrating AlarmBean with id -1 and repeat value 127 (all seven
     * low bits set). The default ringtone depends on the new bean's alarm type, and
     * DarlingAlarmApp.getInstance() must already be available.
     */
    public Alarm(int hour, int minute) {
        alarmBean = new AlarmBean();
        alarmBean.setContentUri(AlarmRecord.ALARM_URI);
        alarmBean.setId(-1L);
        alarmBean.setHourOfDay(hour);
        alarmBean.setMinute(minute);
        alarmBean.setVibrate(true);
        alarmBean.setRepeatBit(new RepeatBits(127));
        alarmBean.setLabel("");
        alarmBean.setRingtone(AlarmUtils.getDefaultRingtoneUri(DarlingAlarmApp.getInstance().getApplicationContext(), alarmBean.getAlarmType().getTypeValue()));
        alarmBean.setEnable(true);
    }

    public Alarm() {
        this(0, 0);
    }

    /**
     * The cursor must already sit on a row, as queryAlarm ensures with moveToFirst. Every column
     * index comes from the bean's own indexOfColumn, so the projection must contain the columns
     * that subtype expects.
     */
    public Alarm(Cursor c, String className) {
        alarmBean = AlarmUtils.createBeanByClassName(className);
        if (alarmBean instanceof AlarmBean) {
            ((AlarmBean) alarmBean).setMaxSnoozeTimes(c.getInt(alarmBean.indexOfColumn("snoozeTimes")));
            alarmBean.setContentUri(AlarmRecord.ALARM_URI);
        } else if (alarmBean instanceof AheadAlarmBean) {
            alarmBean = new AheadAlarmBean();
            ((AheadAlarmBean) alarmBean).setAheadReminderMode(c.getInt(alarmBean.indexOfColumn("aheadReminderMode")));
            ((AheadAlarmBean) alarmBean).setYear(c.getInt(alarmBean.indexOfColumn("year")));
            ((AheadAlarmBean) alarmBean).setMonth(c.getInt(alarmBean.indexOfColumn("month")));
            ((AheadAlarmBean) alarmBean).setDayOfMonth(c.getInt(alarmBean.indexOfColumn("day")));
            ((AheadAlarmBean) alarmBean).setDescription(c.getString(alarmBean.indexOfColumn("alarm_describe")));
            ((AheadAlarmBean) alarmBean).setProfile(c.getString(alarmBean.indexOfColumn("custom_action")));
            alarmBean.setContentUri(AlarmRecord.AHEAD_ALARM_URI);
        } else if (alarmBean instanceof TimeAlarm) {
            //生成TimeAlarm
            alarmBean = new TimeAlarm();
            alarmBean.setContentUri(AlarmRecord.TIME_ALARM_URI);
            ((TimeAlarm) alarmBean).setDescription(c.getString(alarmBean.indexOfColumn("alarm_describe")));
        }
        // These columns are read for every subtype once the subtype-specific fields are set.
        alarmBean.setSnoozeMinutes(c.getInt(alarmBean.indexOfColumn("snooze_state")));
        alarmBean.setId(c.getLong(alarmBean.indexOfColumn("_id")));
        alarmBean.setEnable(c.getInt(alarmBean.indexOfColumn("enabled")) == 1);
        alarmBean.setHourOfDay(c.getInt(alarmBean.indexOfColumn("hour")));
        alarmBean.setMinute(c.getInt(alarmBean.indexOfColumn("minutes")));
        alarmBean.setRepeatBit(new RepeatBits(c.getInt(alarmBean.indexOfColumn("repeate_bit"))));
        alarmBean.setVibrate(c.getInt(alarmBean.indexOfColumn("vibrate")) == 1);
        alarmBean.setLabel(c.getString(alarmBean.indexOfColumn("label")));
        alarmBean.setAlarmType(c.getInt(alarmBean.indexOfColumn("alarm_type")));
        alarmBean.setSnoozeTimes(c.getInt(alarmBean.indexOfColumn("ringtone_length_mode")));
        alarmBean.setRemindMode(c.getInt(alarmBean.indexOfColumn("remind_mode")));
        // A NULL ringtone column falls back to the default ringtone for the alarm type just read,
        // so the type must be set before this point.
        if (c.isNull(alarmBean.indexOfColumn("ringtone"))) {
            //设置默认ringtone
            alarmBean.setRingtone(AlarmUtils.getDefaultRingtoneUri(DarlingAlarmApp.getInstance().getApplicationContext(), alarmBean.getAlarmType().getTypeValue()));
        } else {
            alarmBean.setRingtone(Uri.parse(c.getString(alarmBean.indexOfColumn("ringtone"))));
        }
        // The ringtone name field holds the share sender id, as AlarmBean2.fromJson stores it.
        alarmBean.setRingtoneName(c.getString(alarmBean.indexOfColumn("shareSenderGoID")));
        // A stored -1 means no snooze count was chosen. A WAKEUP alarm then gets 3 and any other
        // type gets 1.
        if (alarmBean.getSnoozeTimes() == -1) {
            if (alarmBean.getAlarmType().getTypeValue() == AlarmType.WAKEUP.getTypeValue()) {
                alarmBean.setSnoozeTimes(3);
            } else {
                alarmBean.setSnoozeTimes(1);
            }
        }
        if (alarmBean.getRemindMode() == -1) {
            alarmBean.setRemindMode(0);
        }
    }

    /**
     * Reads fields in the order writeToParcel wrote them. The result is always a plain AlarmBean
     * on ALARM_URI, whatever subtype was written.
     */
    Alarm(Parcel p) {
        alarmBean = new AlarmBean();
        alarmBean.setContentUri(AlarmRecord.ALARM_URI);
        alarmBean.setId(p.readLong());
        alarmBean.setHourOfDay(p.readInt());
        alarmBean.setMinute(p.readInt());
        alarmBean.setVibrate(p.readInt() == 1);
        alarmBean.setRepeatBit(new RepeatBits(p.readInt()));
        alarmBean.setLabel(p.readString());
        alarmBean.setRingtone((Uri) p.readParcelable(null));
        alarmBean.setEnable(p.readInt() == 1);
    }

    /**
     * Wraps the given bean without copying it, so later changes to the bean show up in this Alarm
     * too.
     */
    public Alarm(AlarmBean2 alarmBean) {
        this.alarmBean = alarmBean;
    }

    public static Intent createIntent(Context context, Class<?> cls, long alarmId, Uri uri) {
        return new Intent(context, cls).setData(buildUri(alarmId, uri));
    }

    /**
     * Returns null for a null base URI. Otherwise it appends the id as the final path segment, so
     * id 7 on the alarm URI addresses row 7.
     */
    public static Uri buildUri(long alarmId, Uri uri) {
        if (uri == null)
            uri = null;
        else {
            uri = ContentUris.withAppendedId(uri, alarmId);
        }
        return uri;
    }

    public static long parseId(Uri uri) {
        return ContentUris.parseId(uri);
    }

    /**
     * Returns null if the cursor is null or empty, or if contentUri matches none of the three
     * known URIs. The cursor is closed in every case.
     */
    public static Alarm queryAlarm(ContentResolver cr, long alarmId, String[] projection, Uri contentUri) {
        Cursor cursor = cr.query(buildUri(alarmId, contentUri), projection, null, null, null);
        Alarm alarm = null;
        if (cursor == null)
            return alarm;
        try {
            if (cursor.moveToFirst()) {
                // 初始化 alarm
                if (contentUri.equals(AlarmRecord.ALARM_URI)) {
                    alarm = new Alarm(cursor, AlarmBean.class.getName());
                } else if (contentUri.equals(AlarmRecord.AHEAD_ALARM_URI)) {
                    alarm = new Alarm(cursor, AheadAlarmBean.class.getName());
                } else if (contentUri.equals(AlarmRecord.TIME_ALARM_URI)) {
                    alarm = new Alarm(cursor, TimeAlarm.class.getName());
                }
            }
            return alarm;
        } finally {
            cursor.close();
        }
    }

    /**
     * Scans every cached group linearly and returns the first alarm whose bean id matches. It
     * returns null when the cache map is absent or has no match.
     */
    public static Alarm findCachedAlarm(long alarmId) {
        Map<Long, AlarmGroupBean> cachedAlarm = AlarmCacheManager.getInstance().getAlarmMap();
        if (cachedAlarm != null) {
            for (Map.Entry<Long, AlarmGroupBean> entry : cachedAlarm.entrySet()) {
                AlarmGroupBean alarmGroupBean = entry.getValue();
                for (Alarm alarm : alarmGroupBean.alarms) {
                    if (alarm.alarmBean.getId() == alarmId) {
                        return alarm;
                    }
                }
            }
            return null;
        } else {
            return null;
        }

    }

    /**
     * Writes the bean's query columns to its own content URI and stores the new row id in the same
     * Alarm object, which is then returned.
     */
    public static Alarm insertAlarm(ContentResolver cr, Alarm alarm) {
        AlarmRepository alarmRepository = AlarmRepository.getInstance();
        ContentValues values = alarmRepository.buildContentValues(alarm, alarm.alarmBean.getQueryColumns());
        Uri uri = cr.insert(alarm.alarmBean.getContentUri(), values);
        alarm.alarmBean.setId(parseId(uri));// return alarm
        return alarm;
    }

    /**
     * Unsaved alarms (id -1) are rejected. It reports success only if exactly one row changed.
     */
    public static boolean updateAlarm(ContentResolver cr, Alarm alarm) {
        if (alarm.alarmBean.getId() == -1)
            return false;
        AlarmRepository alarmRepository = AlarmRepository.getInstance();
        ContentValues values = alarmRepository.buildContentValues(alarm, alarm.alarmBean.getQueryColumns());
        return cr.update(
                buildUri(alarm.alarmBean.getId(), alarm.alarmBean.getContentUri()),
                values, null, null) == 1;
    }

    /**
     * The delete runs on a new thread, so this returns before the row is gone. Callers must not
     * expect the row to have disappeared immediately.
     */
    public static void deleteAlarm(final ContentResolver resolver, final long alarmId, final Uri contentUri) {
        if (alarmId == -1)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = buildUri(alarmId, contentUri);
                resolver.delete(uri, "", null);
            }
        }).start();

    }

    /**
     * Returns (snoozeMinutes + 1) * 5, so 2 gives 15. A missing row gives 0.
     */
    public static int computeAlarmCode(Context context, long alarmId, String[] projection, Uri contentUri) {
        ContentResolver contentResolver = context.getContentResolver();
        Alarm alarm = queryAlarm(contentResolver, alarmId, projection, contentUri);
        int result = 0;
        if (alarm != null) {
            result = (alarm.alarmBean.getSnoozeMinutes() + 1);
        }
        return result * 5;
    }

    /**
     * Falls back to 3 when no row is found.
     */
    public static int getSnoozeTimes(Context context, long alarmId) {
        ContentResolver contentResolver = context.getContentResolver();
        Alarm alarm = queryAlarm(contentResolver, alarmId, AlarmBean.PROJECTION, AlarmBean.CONTENT_URI);
        int result = 3;
        if (alarm != null) {
            result = ((AlarmBean) alarm.alarmBean).getMaxSnoozeTimes();
        }
        return result;
    }

    /**
     * A null or empty label is replaced by the default label string resource.
     */
    public String getLabel(Context context) {
        if (alarmBean.getLabel() == null || alarmBean.getLabel().length() == 0) {
            return context.getString(R.string.default_label);
        } else {
            return alarmBean.getLabel();
        }
    }

    /*
     * Parcelable apis
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 写入顺序须与 Alarm(Parcel) 的读取顺序一致
        dest.writeLong(alarmBean.getId());
        // Only these eight fields travel through a Parcel. Subtype fields, the content URI and
        // alarmInstance are not written.
        dest.writeInt(alarmBean.getHourOfDay());
        dest.writeInt(alarmBean.getMinute());
        dest.writeInt(alarmBean.isVibrate() ? 1 : 0);
        dest.writeInt(alarmBean.getRepeatBit().getValue());
        dest.writeString(alarmBean.getLabel());
        dest.writeParcelable(alarmBean.getRingtone(), flags);
        dest.writeInt(alarmBean.isEnable() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel and newArray delegate to the helper methods above, and those call the
     * Parcel constructor and allocate arrays.
     */
    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        public Alarm parseAlarm(Parcel p) {
            return new Alarm(p);
        }

        @Override
        public Alarm createFromParcel(Parcel p) {
            return parseAlarm(p);
        }

        public Alarm[] newAlarmArray(int size) {
            return new Alarm[size];
        }

        @Override
        public Alarm[] newArray(int size) {
            return newAlarmArray(size);
        }
    };

    /**
     * Starts from the current clock with the alarm's hour and minute, then sets the date by bean
     * kind. Ahead alarms use their stored date, with year 0 meaning now's year. Calendar alarms
     * use their stored date. Everything else uses now's date. Stored months are 1-based, hence the
     * minus 1.
     */
    public AlarmInstance computeInstance(Calendar now) {
        Calendar nextTriggerTime;
        boolean isNeedDelete = false;
        // 时间
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarmBean.getHourOfDay());
        calendar.set(Calendar.MINUTE, alarmBean.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // 根据不同类，作不同处理
        if (alarmBean instanceof AheadAlarmBean) {
            if (alarmBean.getYear() == 0) {
                calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
            } else {
                calendar.set(Calendar.YEAR, alarmBean.getYear());
            }
            calendar.set(Calendar.MONTH, alarmBean.getMonth() - 1);
            calendar.set(Calendar.DAY_OF_MONTH, alarmBean.getDayOfMonth());
            // 重复且时间已过则顺延一天
            if (alarmBean.getRepeatBit().getValue() <= 127 && alarmBean.getRepeatBit().isRepeating()) {
                if (calendar.getTimeInMillis() <= now.getTimeInMillis()) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }
            }
        } else if (alarmBean instanceof CalendarAlarm) {
            calendar.set(Calendar.YEAR, alarmBean.getYear());
            calendar.set(Calendar.MONTH, alarmBean.getMonth() - 1);
            calendar.set(Calendar.DAY_OF_MONTH, alarmBean.getDayOfMonth());
        } else {
            calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, now.get(Calendar.MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
        }
        // 根据不同类，作不同处理
        if (!alarmBean.getAlarmType().getBeanClassName().equals(CalendarAlarm.class.getName())) {
            // 根据设定建立一个实例 (映射)
            nextTriggerTime = AlarmUtils.getNextTriggerTime(alarmBean.getRepeatBit(), calendar);
            // 若需要提前提醒，则按提醒设定提前触发时间
            if (alarmBean instanceof AheadAlarmBean && ((AheadAlarmBean) alarmBean).getAheadReminderMode() != 0) {
                // Modes 1 to 7 move the trigger earlier by 15 min, 30 min, 1 h, 3 h, 1 day, 3 days
                // or 5 days. For example, mode 2 on a 10:00 trigger gives 09:30.
                Calendar tempStartTime = (Calendar) nextTriggerTime.clone();
                if (((AheadAlarmBean) alarmBean).getAheadReminderMode() == 1) {
                    tempStartTime.add(Calendar.MINUTE, -15);
                } else if (((AheadAlarmBean) alarmBean).getAheadReminderMode() == 2) {
                    tempStartTime.add(Calendar.MINUTE, -30);
                } else if (((AheadAlarmBean) alarmBean).getAheadReminderMode() == 3) {
                    tempStartTime.add(Calendar.HOUR_OF_DAY, -1);
                } else if (((AheadAlarmBean) alarmBean).getAheadReminderMode() == 4) {
                    tempStartTime.add(Calendar.HOUR_OF_DAY, -3);
                } else if (((AheadAlarmBean) alarmBean).getAheadReminderMode() == 5) {
                    tempStartTime.add(Calendar.DAY_OF_YEAR, -1);
                } else if (((AheadAlarmBean) alarmBean).getAheadReminderMode() == 6) {
                    tempStartTime.add(Calendar.DAY_OF_YEAR, -3);
                } else if (((AheadAlarmBean) alarmBean).getAheadReminderMode() == 7) {
                    tempStartTime.add(Calendar.DAY_OF_YEAR, -5);
                }
                // 提前的时间仍在未来时才使用
                if (tempStartTime.after(Calendar.getInstance())) {
                    // The earlier time is checked against a fresh clock reading, not now. When it
                    // is used, the instance gets displayType 5.
                    isNeedDelete = true;
                    nextTriggerTime = tempStartTime;
                }
            }
        } else {
            // 计算下次日期
            nextTriggerTime = AlarmUtils.computeNextAlarmTime(now, (CalendarAlarm) alarmBean);
            if (nextTriggerTime == null) {
                return null;
            }
        }
        AlarmInstance newInstance = new AlarmInstance(nextTriggerTime, alarmBean);
        newInstance.vibrate = alarmBean.isVibrate();
        newInstance.label = alarmBean.getLabel();
        newInstance.ringtone = alarmBean.getRingtone();
        if (isNeedDelete) {
            newInstance.displayType = 5;
        }
        // The new instance is stored on the field as well as returned, so scheduleAlarm and later
        // callers can reach it.
        alarmInstance = newInstance;
        return newInstance;
    }

    /**
     * Disabled alarms, and alarms with no next occurrence, return null. The instance is persisted
     * first, and the stored copy returned by persistInstance is what AlarmStateManager receives
     * and this method returns.
     */
    public AlarmInstance scheduleAlarm(Context context) {
        AlarmInstance result = null;
        if (alarmBean.isEnable()) {
            ContentResolver contentResolver = context.getContentResolver();
            alarmInstance = computeInstance(Calendar.getInstance());
            if (alarmInstance != null) {
                LogUtils2.log("ZJM1", "mAlarmInstance alarmID  = " + alarmInstance.alarmId + " bean id = " + alarmBean.getId());
                alarmInstance = AlarmInstance.persistInstance(contentResolver, alarmInstance);
                AlarmStateManager.updateInstanceState(context, alarmInstance, true);
                result = alarmInstance;
            }
        }
        return result;
    }

    public void cancelAlarm(Context context) {
        // Deletes the scheduled instances for this id and alarm type, but leaves the alarm row in
        // place.
        AlarmStateManager.deleteInstances(context, alarmBean.getId(), alarmBean.getAlarmType().getTypeValue());
    }

    /**
     * Instances are cancelled before the row is deleted. Rows whose type maps to CalendarAlarm are
     * only cancelled, never deleted.
     */
    public void removeAlarm(Context context) {
        cancelAlarm(context);
        if (!alarmBean.getAlarmType().getBeanClassName().equals(CalendarAlarm.class.getName())) {
            deleteAlarm(context.getContentResolver(), alarmBean.getId(), alarmBean.getContentUri());
        }
    }


    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Alarm) {
            Alarm other = (Alarm) o;
            // Equality and hashCode use only the bean id, so any two unsaved alarms with id -1
            // compare equal.
            result = (alarmBean.getId() == other.alarmBean.getId());
        }
        return result;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(alarmBean.getId()).hashCode();
    }

    @Override
    public String toString() {
        return "Alarm{" +
                "alert=" + alarmBean.getRingtone() +
                ", id=" + alarmBean.getId() +
                ", enabled=" + alarmBean.isEnable() +
                ", hour=" + alarmBean.getHourOfDay() +
                ", minutes=" + alarmBean.getMinute() +
                ", daysOfWeek=" + alarmBean.getRepeatBit() +
                ", vibrate=" + alarmBean.isVibrate() +
                ", label='" + alarmBean.getLabel() + '\'' +
                '}';
    }

    /**
     * 深拷贝
     */
    public Alarm copy() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly, and then the bean is replaced by its own copy.
        // The alarmInstance reference is still shared with the original.
        Alarm alarm = (Alarm) super.clone();
        alarm.alarmBean = alarmBean.copy();
        return alarm;
    }
}
