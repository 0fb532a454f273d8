package com.evrotia.darlingclock.alarm;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;

import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.TimeAlarm;
import com.evrotia.darlingclock.connectivity.SwitchUtil;
import com.evrotia.darlingclock.database.contract.AlarmContract.AlarmRecord;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 闹钟实例：一个闹钟下一次响铃的一次具体发生，保存在实例表中，由 AlarmStateManager 调度和切换状态。
 */
public final class AlarmInstance implements AlarmRecord {

    /**
     * The instance table's URI from AlarmRecord.
     */
    public static final Uri CONTENT_URI = INSTANCE_URI;

    /** 等待响铃 */
    public static final int SILENT_STATE = 0;
    /** 已贪睡，等待再次响铃 */
    public static final int SNOOZE_STATE = 4;
    /** 正在响铃 */
    public static final int FIRED_STATE = 6;
    /** 已错过 */
    public static final int MISSED_STATE = 8;
    /** 已关闭 */
    public static final int DISMISSED_STATE = 9;

    /** Display type of an instance that rings ahead of its event (AheadAlarmBean reminder mode). */
    public static final int DISPLAY_AHEAD = 5;

    /** Snooze length of an alarm with no stored snooze setting: snooze state 0, i.e. 5 minutes. */
    private static final int DEFAULT_SNOOZE_MINUTES = 5;

    /**
     * Each number is the cursor index the Cursor constructor reads. The order of this array must
     * match it.
     */
    public static final String[] QUERY_COLUMNS = { "_id", // 0
            "year", // 1
            "month", // 2
            "day", // 3
            "hour", // 4
            "minutes", // 5
            "label", // 6
            "vibrate", // 7
            "ringtone", // 8
            "alarm_id", // 9
            "alarm_state", // 10
            "alarm_type", // 11
            "ringtone_length_mode", // 12
            "remind_mode", // 13
            "display_type", // 14
            "snooze_count", // 15
            "alarm_uri" // 16
    };

    /**
     * -1 means the instance has no row yet. toContentValues then leaves out _id, and update and
     * delete return false.
     */
    public long instanceId = -1;
    public int year;
    /** 0-11, as Calendar.MONTH */
    public int month;
    public int day;
    public int hour;
    public int minute;
    public String label = "";
    public boolean vibrate;
    public Uri ringtone;
    /** id of the alarm this instance belongs to, in the table its content URI names */
    public Long alarmId;
    public int state = SILENT_STATE;
    public int alarmType;
    /** ringtone length mode of the alarm (AlarmBean2.getSnoozeTimes) */
    public int fadeMode;
    public int remindMode;
    public int displayType;
    public int snoozeCount;
    private Uri contentUri;

    /**
     * A new instance starts in SILENT_STATE with no row id, display type 0 and no snoozes.
     */
    public AlarmInstance(Calendar calendar, AlarmBean2 alarmBean) {
        setAlarmTime(calendar);
        alarmId = alarmBean.getId();
        alarmType = alarmBean.getAlarmType().getTypeValue();
        label = alarmBean.getLabel();
        vibrate = alarmBean.isVibrate();
        ringtone = alarmBean.getRingtone();
        fadeMode = alarmBean.getSnoozeTimes();
        remindMode = alarmBean.getRemindMode();
        contentUri = alarmBean.getContentUri();
    }

    private AlarmInstance(Cursor c) {
        instanceId = c.getLong(0);
        year = c.getInt(1);
        month = c.getInt(2);
        day = c.getInt(3);
        hour = c.getInt(4);
        minute = c.getInt(5);
        label = c.getString(6);
        // Stored as 1 or 0.
        vibrate = c.getInt(7) == 1;
        ringtone = c.isNull(8) ? null : Uri.parse(c.getString(8));
        // Checked with isNull, so a missing alarm id reads as null instead of as a number.
        alarmId = c.isNull(9) ? null : c.getLong(9);
        state = c.getInt(10);
        alarmType = c.getInt(11);
        fadeMode = c.getInt(12);
        remindMode = c.getInt(13);
        displayType = c.getInt(14);
        snoozeCount = c.getInt(15);
        contentUri = c.isNull(16) ? null : Uri.parse(c.getString(16));
    }

    private ContentValues toContentValues() {
        ContentValues values = new ContentValues(QUERY_COLUMNS.length);
        // Without an _id, the provider picks the row id on insert.
        if (instanceId != -1) {
            values.put("_id", instanceId);
        }
        values.put("year", year);
        values.put("month", month);
        values.put("day", day);
        values.put("hour", hour);
        values.put("minutes", minute);
        values.put("label", label);
        values.put("vibrate", vibrate ? 1 : 0);
        if (ringtone == null) {
            values.putNull("ringtone");
        } else {
            values.put("ringtone", ringtone.toString());
        }
        if (alarmId == null) {
            values.putNull("alarm_id");
        } else {
            values.put("alarm_id", alarmId);
        }
        values.put("alarm_state", state);
        values.put("alarm_type", alarmType);
        values.put("ringtone_length_mode", fadeMode);
        values.put("remind_mode", remindMode);
        values.put("display_type", displayType);
        values.put("snooze_count", snoozeCount);
        if (contentUri == null) {
            values.putNull("alarm_uri");
        } else {
            values.put("alarm_uri", contentUri.toString());
        }
        return values;
    }

    /**
     * 响铃时间（秒、毫秒为 0）
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.set leaves the milliseconds of the current time in place, so they are zeroed
        // separately. For example, hour 7 and minute 30 give 07:30:00.000 on the stored day.
        calendar.set(year, month, day, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Seconds are dropped: 07:30:45 is stored as 07:30.
     */
    public void setAlarmTime(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    public String getLabel(Context context) {
        // A null or empty label shows the default label string.
        if (label == null || label.length() == 0) {
            return context.getString(R.string.default_label);
        }
        return label;
    }

    /**
     * URI of the table that holds this instance's alarm; null for calendar and timer alarms.
     */
    public Uri getContentUri() {
        return contentUri;
    }

    /**
     * Snooze length of the alarm in minutes, from its stored snooze state.
     */
    public int getSnoozeMinutes(Context context) {
        // Stays 0 when there is no alarm id or the URI names no known alarm table. The default
        // then applies: 0 becomes 5 minutes.
        int minutes = 0;
        String[] projection = projectionOf(contentUri);
        if (alarmId != null && projection != null) {
            minutes = Alarm.computeAlarmCode(context, alarmId, projection, contentUri);
        }
        return minutes > 0 ? minutes : DEFAULT_SNOOZE_MINUTES;
    }

    /**
     * Columns of the alarm table the URI names, or null for any other URI.
     */
    public static String[] projectionOf(Uri uri) {
        // A null URI matches none of these and gives null.
        if (ALARM_URI.equals(uri)) {
            return AlarmBean.PROJECTION;
        } else if (AHEAD_ALARM_URI.equals(uri)) {
            return AheadAlarmBean.PROJECTION;
        } else if (TIME_ALARM_URI.equals(uri)) {
            return TimeAlarm.PROJECTION;
        }
        return null;
    }

    /**
     * "类型##内容" of the reminder alarm this instance belongs to; "" when it has none.
     */
    private String getProfile(Context context) {
        // Only alarms stored in the reminder table carry a profile.
        if (alarmId == null || !AHEAD_ALARM_URI.equals(contentUri)) {
            return "";
        }
        Alarm alarm = Alarm.queryAlarm(context.getContentResolver(), alarmId,
                AheadAlarmBean.PROJECTION, AHEAD_ALARM_URI);
        if (alarm == null) {
            return "";
        }
        return ((AheadAlarmBean) alarm.alarmBean).getProfile();
    }

    /**
     * True for an open-app or switch alarm set to run by itself (profile types 11 and 12).
     */
    public boolean isAutoFunction(Context context) {
        String profile = getProfile(context);
        if (profile.length() == 0) {
            return false;
        }
        int profileType = AlarmUtils.getProfileType(profile);
        return profileType == 11 || profileType == 12;
    }

    /**
     * Opens the app chosen for an open-app alarm ("类型##包名:Activity"); falls back to the app's
     * launch activity when the stored activity is gone.
     */
    public void launchApp(Context context) {
        // An empty profile splits into a single part, so an alarm with no profile returns here.
        String[] parts = getProfile(context).split("##");
        if (parts.length != 2) {
            return;
        }
        // A value with no ':' or with more than one ':' is ignored.
        String[] activityInfo = parts[1].split(":");
        if (activityInfo.length != 2) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(activityInfo[0], activityInfo[1]);
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // This is null when the package is not installed or has no launcher activity.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(activityInfo[0]);
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            } else {
                LogUtils2.log("AlarmInstance", "app not found: " + parts[1]);
            }
        }
    }

    /**
     * Applies the switch states of a switch alarm: 0 airplane mode, 1 Wi-Fi, 2 Bluetooth, 3
     * silent, 4 vibrate.
     */
    public void turnOnSwitch(Context context) {
        // Each parsed key is applied in turn. Keys other than 0 to 4 are skipped.
        Map<Integer, Boolean> modes = AlarmUtils.parseSilentModes(getProfile(context));
        for (Map.Entry<Integer, Boolean> mode : modes.entrySet()) {
            boolean on = mode.getValue();
            switch (mode.getKey()) {
                case 0:
                    SwitchUtil.setAirplaneMode(context, on);
                    break;
                case 1:
                    SwitchUtil.setWifiEnabled(context, on);
                    break;
                case 2:
                    SwitchUtil.setBluetoothEnabled(context, on);
                    break;
                case 3:
                    AudioManager audioManager =
                            (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    try {
                        // Turning silent off sets the normal ringer mode; it does not restore the
                        // mode that was set before.
                        audioManager.setRingerMode(on ? AudioManager.RINGER_MODE_SILENT
                                : AudioManager.RINGER_MODE_NORMAL);
                    } catch (SecurityException e) {
                        // 无勿扰权限时系统拒绝切换静音
                        LogUtils2.log("AlarmInstance", "ringer mode refused", e);
                    }
                    break;
                case 4:
                    SwitchUtil.setVibrateMode(context, on);
                    break;
                default:
                    break;
            }
        }
    }

    public static Uri getUri(long instanceId) {
        return ContentUris.withAppendedId(CONTENT_URI, instanceId);
    }

    /**
     * Intent for the given screen whose data is this instance's row.
     */
    public static Intent createIntent(Context context, Class<?> cls, long instanceId) {
        // The instance id goes in the data URI, e.g. id 42 gives CONTENT_URI/42.
        return new Intent(context, cls).setData(getUri(instanceId));
    }

    /**
     * The stored instance with that id, or null when there is none.
     */
    public static AlarmInstance queryInstance(ContentResolver cr, long instanceId) {
        // The provider may return null instead of a cursor.
        Cursor cursor = cr.query(getUri(instanceId), QUERY_COLUMNS, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is used.
            return cursor.moveToFirst() ? new AlarmInstance(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Instances matching the selection (null for all); values go in as selection arguments.
     */
    public static List<AlarmInstance> getInstances(ContentResolver cr, String selection,
                                                   String... selectionArgs) {
        List<AlarmInstance> result = new ArrayList<AlarmInstance>();
        // The arguments are bound to the '?' in the selection. A null selection returns every
        // instance.
        Cursor cursor = cr.query(CONTENT_URI, QUERY_COLUMNS, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(new AlarmInstance(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Instances of one alarm: the alarm id together with its type, since the three alarm tables
     * number their rows separately.
     */
    public static List<AlarmInstance> getInstancesByAlarm(ContentResolver cr, long alarmId,
                                                          int alarmType) {
        return getInstances(cr, "alarm_id=? AND alarm_type=?", String.valueOf(alarmId),
                String.valueOf(alarmType));
    }

    /**
     * Inserts the instance and gives it the new row id.
     */
    public static AlarmInstance addInstance(ContentResolver cr, AlarmInstance instance) {
        // The id is cleared so that the provider always assigns a new row, even for an instance
        // that already had one.
        instance.instanceId = -1;
        Uri uri = cr.insert(CONTENT_URI, instance.toContentValues());
        if (uri != null) {
            // A failed insert leaves the id at -1.
            instance.instanceId = ContentUris.parseId(uri);
        }
        return instance;
    }

    /**
     * Stores the newly computed instance of an alarm in place of its old ones. An instance of the
     * alarm that is ringing or snoozed is kept and returned instead, so rescheduling does not
     * drop a pending snooze. A waiting instance's row is reused, so the new time replaces its
     * alarm in AlarmManager instead of leaving that alarm behind.
     */
    public static AlarmInstance persistInstance(ContentResolver cr, AlarmInstance instance) {
        long waitingId = -1;
        // An instance with no alarm id has nothing to replace and always gets a new row.
        if (instance.alarmId != null) {
            for (AlarmInstance old : getInstancesByAlarm(cr, instance.alarmId, instance.alarmType)) {
                if (old.state == SNOOZE_STATE || old.state == FIRED_STATE) {
                    return old;
                }
                // The first waiting row is kept for reuse. Missed, dismissed and any further
                // waiting rows are deleted.
                if (waitingId == -1 && old.state == SILENT_STATE) {
                    waitingId = old.instanceId;
                } else {
                    deleteInstance(cr, old.instanceId);
                }
            }
        }
        if (waitingId != -1) {
            instance.instanceId = waitingId;
            updateInstance(cr, instance);
            return instance;
        }
        return addInstance(cr, instance);
    }

    public static boolean updateInstance(ContentResolver cr, AlarmInstance instance) {
        if (instance.instanceId == -1) {
            return false;
        }
        // True only when exactly one row changed.
        return cr.update(getUri(instance.instanceId), instance.toContentValues(), null, null) == 1;
    }

    public static boolean deleteInstance(ContentResolver cr, long instanceId) {
        if (instanceId == -1) {
            return false;
        }
        return cr.delete(getUri(instanceId), null, null) == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AlarmInstance)) {
            return false;
        }
        // Compared by row id alone, so two instances that have not been stored (both -1) are
        // equal.
        return instanceId == ((AlarmInstance) o).instanceId;
    }

    /**
     * Derived from the row id only, so it stays the same across queries; the notifications of an
     * instance use it as their id.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(instanceId).hashCode();
    }

    @Override
    public String toString() {
        // The month is printed as 1 to 12.
        return "AlarmInstance{" +
                "instanceId=" + instanceId +
                ", time=" + year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute +
                ", label='" + label + '\'' +
                ", alarmId=" + alarmId +
                ", alarmType=" + alarmType +
                ", state=" + state +
                ", remindMode=" + remindMode +
                '}';
    }
}
