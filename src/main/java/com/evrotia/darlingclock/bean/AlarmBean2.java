/*
 * Holds the state shared by the alarm kinds: date and time fields, ringtone, vibration, repeat
 * bits, label, snooze and reminder settings. It also holds the database column list and content
 * URI, which the concrete subclass picks during construction. Subclasses supply their columns
 * through initDefaults and their firing rules through the two abstract trigger-time methods.
 * getCalendar fills missing date parts, builds a Calendar from the fields and caches its
 * millisecond value for getTimeInMillis2. Static factories build preset alarms for an AlarmType,
 * reset an existing bean to its type's presets, or rebuild a bean from JSON by taking a preset and
 * overwriting its fields.
 */
package com.evrotia.darlingclock.bean;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.ABTestManager;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.RepeatBits;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.database.contract.AlarmContract;
import com.evrotia.darlingclock.model.ReminderConfig;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the alarm beans; Cloneable is backed by copy(), which deep-copies the mutable
 * members it reassigns.
 */
public abstract class AlarmBean2 implements AlarmContract, Cloneable {
    /**
     * Zero in year, month or dayOfMonth means "not set"; getCalendar replaces any zero part with
     * the matching part of its Calendar before using it.
     */
    private int year = 0;
    private int month = 0; // 1-12
    private int dayOfMonth = 0;
    private int hourOfDay = 0;
    private int minute = 0;
    private int second = 0;
    /**
     * Ringtone URI; copy() rebuilds it from its string form, so a copy never holds the same Uri
     * object.
     */
    private Uri ringtone = null;
    private boolean vibrate = false;
    private long id = -1;
    private boolean enable = false;
    /**
     * Repeat pattern; may be null until set, but toSerialString calls into it without a null
     * check, so it must be set before serialising.
     */
    private RepeatBits repeatBit = null;
    private String label = ""; // the alarm label
    /**
     * Set in the constructor to the number of query columns plus one; copy() and toString() carry
     * it along.
     */
    private int queryCount = 0;
    /**
     * Chosen in the constructor from the runtime subclass; stays null when the object is none of
     * the three listed subclasses.
     */
    private Uri contentUri = null;

    /**
     * Starts as CUSTOM, which is what a bean keeps when no factory branch or setter changes its
     * type.
     */
    private AlarmType alarmType = AlarmType.CUSTOM;

    private String description = "";

    /**
     * Stored under this name but filled from the JSON "sender_id" field in fromJson.
     */
    private String ringtoneName = "";
    private int snoozeTimes = 0;
    private int remindMode = 0;

    /**
     * Column names for queries; the subclass must assign them inside initDefaults, because the
     * constructor reads their length right after that call.
     */
    String[] queryColumns = null;

    /**
     * Runs initDefaults before reading getQueryColumns(), so a subclass that leaves queryColumns
     * null makes the length lookup throw. initDefaults runs while the subclass is still being
     * built, so its own field initializers have not run yet and will run afterwards.
     */
    public AlarmBean2() {
        initDefaults();
        queryCount = getQueryColumns().length + 1;
        // The instanceof checks are tried in this order and the first match sets the URI; a
        // subclass that matches none keeps a null contentUri.
        if (this instanceof AheadAlarmBean) {
            contentUri = AlarmRecord.AHEAD_ALARM_URI;
        } else if (this instanceof AlarmBean) {
            contentUri = AlarmRecord.ALARM_URI;
        } else if (this instanceof TimeAlarm) {
            contentUri = AlarmRecord.TIME_ALARM_URI;
        }
    }

    /**
     * Converts the stored integer through AlarmType.produceAlarmType; the factories always pass
     * getTypeValue() of an enum constant here.
     */
    public void setAlarmType(int alarmType) {
        this.alarmType = AlarmType.produceAlarmType(alarmType);
    }

    public AlarmType getAlarmType() {
        return alarmType;
    }

    /**
     * Created on the first getCalendar call and then reused and changed in place, so later calls
     * fill zero date parts from whatever date it last held.
     */
    Calendar calendar = null;
    /**
     * Cache for getTimeInMillis2; zero means "not computed", and the setters do not clear it, so
     * it keeps its old value until getCalendar runs again.
     */
    long timeInMillis = 0;
    /**
     * Package-visible so copy() can carry it over; fromJson fills it from the JSON "snooze" field.
     */
    int snoozeMinutes = 0;

    /**
     * Fills any zero year, month or day from the Calendar, writing them back into the bean, then
     * sets all fields and refreshes timeInMillis. For example, month 3 becomes Calendar.MONTH 2,
     * since Calendar months count from zero.
     */
    public Calendar getCalendar() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // 补全 year, month
        if (getYear() == 0) {
            setYear(calendar.get(Calendar.YEAR));
        }
        if (getMonth() == 0) {
            setMonth(calendar.get(Calendar.MONTH) + 1);
        }
        // 补全 dayOfMonth
        if (getDayOfMonth() == 0) {
            setDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        }
        // Year, month and day are set only after the zero parts are filled, so the Calendar never
        // receives a zero month, which would be read as February.
        calendar.set(Calendar.YEAR, getYear());
        calendar.set(Calendar.MONTH, getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, getDayOfMonth());

        // The second field is not used here; the time always lands on a whole minute.
        calendar.set(Calendar.HOUR_OF_DAY, getHourOfDay());
        calendar.set(Calendar.MINUTE, getMinute());
        calendar.set(Calendar.SECOND, 0); // 设置为整数分
        // Refreshed on every call, so callers who change time fields should call getCalendar again
        // instead of relying on the cached value.
        timeInMillis = calendar.getTimeInMillis();
        return calendar;
    }

    /**
     * Returns the cached time, and builds it through getCalendar only while the cache still holds
     * zero.
     */
    public long getTimeInMillis2() {
        if (timeInMillis == 0) {
            timeInMillis = getCalendar().getTimeInMillis();
        }
        return timeInMillis;
    }

    /**
     * Linear scan of queryColumns that returns the position of the first equal name. For the
     * columns {"a","b"}, "b" gives 1; a missing name or a null array gives -1.
     */
    public int indexOfColumn(String column) {
        int index = 0;
        if (queryColumns != null) {
            for (String name : queryColumns) {
                // name.equals is called on each entry, so a null entry in the array would throw
                // here before the match is found.
                if (name.equals(column)) {
                    return index;
                } else {
                    index++;
                }
            }
        }
        return -1;
    }

    /**
     * Delegates to copy(), so clones get the same deep copies of URIs, column array and repeat
     * bits.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Uses today's date with only hour and minute replaced, so only the clock part of the result
     * comes from this alarm.
     */
    public String formatShortTime(Context context) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        return AlarmUtils.formatClock(context, c);
    }

    /**
     * Builds the same hour-and-minute Calendar as formatShortTime, but returns the AM/PM label
     * from AlarmUtils.
     */
    public String formatLongTime(Context context) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        return AlarmUtils.getAmPmLabel(context, c);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public void setHourOfDay(int hourOfDay) {
        // Wraps hours of 24 or more into one day, for example 25 becomes 1 and 48 becomes 0;
        // values below 24, including negatives, are stored as given.
        this.hourOfDay = hourOfDay >= 24 ? hourOfDay % 24 : hourOfDay;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public Uri getRingtone() {
        return ringtone;
    }

    public void setRingtone(Uri ringtone) {
        this.ringtone = ringtone;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public long getId() {
        return id;
    }

    public void setId(long l) {
        this.id = l;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public RepeatBits getRepeatBit() {
        return repeatBit;
    }

    public void setRepeatBit(RepeatBits repeatBit) {
        this.repeatBit = repeatBit;
    }

    public String[] getQueryColumns() {
        return queryColumns;
    }

    public void setQueryColumns(String[] queryColumns) {
        this.queryColumns = queryColumns;
    }

    abstract void initDefaults();

    public String getRingtoneName() {
        return ringtoneName;
    }

    public void setRingtoneName(String ringtoneName) {
        this.ringtoneName = ringtoneName;
    }

    /**
     * A null label is replaced by an empty string and that empty string is stored, so later reads
     * skip the check.
     */
    public String getLabel() {
        if (label == null) {
            label = "";
        }
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    /**
     * A null description is turned into an empty string in the same way as the label.
     */
    public String getDescription() {
        if (description == null) {
            description = "";
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRemindMode() {
        return remindMode;
    }

    public void setRemindMode(int remindMode) {
        this.remindMode = remindMode;
    }

    public int getSnoozeTimes() {
        return snoozeTimes;
    }

    public void setSnoozeTimes(int snoozeTimes) {
        this.snoozeTimes = snoozeTimes;
    }

    /**
     * super.clone() copies all fields shallowly first. The assignments that follow swap in new
     * Uri, array and RepeatBits objects, so those are not shared. Fields that are not reassigned,
     * such as the Calendar and the cached time, keep the shallow copy, so original and copy refer
     * to the same Calendar.
     */
    public AlarmBean2 copy() throws CloneNotSupportedException {
        // The cast is safe because Object.clone returns an object of the same runtime subclass.
        AlarmBean2 alarmBean = (AlarmBean2) super.clone();
        alarmBean.alarmType = alarmType;
        alarmBean.description = description;
        // Parsing the string form gives a new Uri with the same value, so the copy holds its own
        // instance.
        alarmBean.contentUri = contentUri == null ? null : Uri.parse(contentUri.toString());
        alarmBean.minute = minute;
        alarmBean.enable = enable;
        alarmBean.hourOfDay = hourOfDay;
        alarmBean.id = id;
        alarmBean.vibrate = vibrate;
        alarmBean.label = label;
        alarmBean.second = second;
        alarmBean.month = month;
        // Only the array is cloned; the strings inside are still the same objects, which does no
        // harm because strings cannot change.
        alarmBean.queryColumns = queryColumns == null ? null : queryColumns.clone();
        alarmBean.queryCount = queryCount;
        // A new RepeatBits is built from the raw value, so changing the copy's repeat pattern
        // leaves the original alone.
        alarmBean.repeatBit = repeatBit == null ? null : new RepeatBits(repeatBit.getValue());
        alarmBean.ringtone =
                ringtone == null ? null : Uri.parse(ringtone.toString());
        alarmBean.dayOfMonth = dayOfMonth;
        alarmBean.year = year;
        alarmBean.snoozeMinutes = snoozeMinutes;
        return alarmBean;
    }

    /**
     * Produces "label;time;repeat text;type value#", ending in '#' so several alarms can be joined
     * one after another. It needs repeatBit to be set and reads the application singleton for the
     * repeat text.
     */
    public StringBuffer toSerialString() {
        return new StringBuffer().append(label + ";")
                .append(AlarmUtils.formatHourMinute(hourOfDay, minute) + ";")
                .append(repeatBit.toDisplayText(DarlingAlarmApp.getInstance()) + ";")
                .append(alarmType.getTypeValue() + "#");
    }

    public int getSnoozeMinutes() {
        return snoozeMinutes;
    }

    public void setSnoozeMinutes(int snoozeMinutes) {
        this.snoozeMinutes = snoozeMinutes;
    }

    @Override
    public String toString() {
        return "BaseBean{" +
                "mYear=" + year +
                ", mMonth=" + month +
                ", mDayOfMonth=" + dayOfMonth +
                ", mHourOfDay=" + hourOfDay +
                ", mMinute=" + minute +
                ", mSecond=" + second +
                ", mRingtone=" + ringtone +
                ", mIsVibrate=" + vibrate +
                ", mId=" + id +
                ", mEnable=" + enable +
                ", mRepeatBit=" + repeatBit +
                ", mLabel='" + label + '\'' +
                ", mQueryCount=" + queryCount +
                ", mContentURI=" + contentUri +
                ", mAlarmType=" + alarmType +
                ", mDescription='" + description + '\'' +
                ", mRingtoneLength='" + snoozeTimes + '\'' +
                ", mRingtoneLength='" + remindMode + '\'' +
                ", mDescription='" + description + '\'' +
                ", mQueryColumns=" + Arrays.toString(queryColumns) +
                '}';
    }

    /**
     * Subclass-defined time at which the alarm should fire next.
     */
    public abstract long getTriggerTime();

    /**
     * Subclass-defined trigger time worked out from a given starting time in milliseconds.
     */
    public abstract long computeTriggerTime(long startTime);

    /**
     * Returns preset alarms for one type, each bean wrapped in an Alarm. Most types give one
     * alarm, EAT and MEDICIEN give three, SEDENTARY and EYE two, DRINK four, and any type without
     * a branch gives an empty list. Types are compared by getTypeValue(), and labels come from the
     * type's getEditTile resource unless a branch names a string resource.
     */
    public static List<Alarm> createDefaultAlarms(Context context, AlarmType alarmType) {
        List<Alarm> list = new ArrayList<>();
        // The reminder mode for new alarms comes from this A/B-test config: WAKEUP uses the get-up
        // mode, most other types the no-get-up mode.
        final ReminderConfig reminderConfig = ABTestManager.getInstance().getTertiaryConfig();

        // Repeating daily-clock presets use AlarmBean and get only hour and minute, so getCalendar
        // later fills in the date from the current day.
        if (alarmType.getTypeValue() == AlarmType.WAKEUP.getTypeValue()) {
            final AlarmBean alarmBean = new AlarmBean();
            alarmBean.setHourOfDay(7);
            alarmBean.setMinute(30);
            alarmBean.setEnable(true);
            alarmBean.setVibrate(true);
            alarmBean.setRepeatBit(new RepeatBits(31));
            alarmBean.setLabel(context.getResources().getString(alarmType.getEditTile()));
            alarmBean.setAlarmType(AlarmType.WAKEUP.getTypeValue());
            alarmBean.setSnoozeTimes(3);
            alarmBean.setRemindMode(reminderConfig.getGetUpMode());
            list.add(new Alarm(alarmBean));
        } else if (alarmType.getTypeValue() == AlarmType.SLEEP.getTypeValue()) {
            final AlarmBean alarmBean = new AlarmBean();
            alarmBean.setHourOfDay(22);
            alarmBean.setMinute(30);
            alarmBean.setEnable(true);
            alarmBean.setVibrate(true);
            alarmBean.setRepeatBit(new RepeatBits(127));
            alarmBean.setLabel(context.getResources().getString(alarmType.getEditTile()));
            alarmBean.setAlarmType(AlarmType.SLEEP.getTypeValue());
            alarmBean.setSnoozeTimes(3);
            alarmBean.setRemindMode(reminderConfig.getNoGetUpMode());
            list.add(new Alarm(alarmBean));
        } else if (alarmType.getTypeValue() == AlarmType.EAT.getTypeValue()) {
            // Multi-time types use TimeAlarm beans that each carry one time of day, and each bean
            // becomes its own Alarm in list order.
            final TimeAlarm timeAlarm1 = new TimeAlarm();
            timeAlarm1.setHourOfDay(8);
            timeAlarm1.setMinute(30);
            timeAlarm1.setEnable(true);
            timeAlarm1.setVibrate(true);
            timeAlarm1.setRepeatBit(new RepeatBits(127));
            timeAlarm1.setLabel(context.getResources().getString(alarmType.getEditTile()));
            timeAlarm1.setAlarmType(AlarmType.EAT.getTypeValue());
            timeAlarm1.setRemindMode(reminderConfig.getNoGetUpMode());
            final TimeAlarm timeAlarm2 = new TimeAlarm();
            timeAlarm2.setHourOfDay(12);
            timeAlarm2.setMinute(0);
            timeAlarm2.setEnable(true);
            timeAlarm2.setVibrate(true);
            timeAlarm2.setRepeatBit(new RepeatBits(127));
            timeAlarm2.setLabel(context.getResources().getString(alarmType.getEditTile()));
            timeAlarm2.setAlarmType(AlarmType.EAT.getTypeValue());
            timeAlarm2.setRemindMode(reminderConfig.getNoGetUpMode());
            final TimeAlarm timeAlarm3 = new TimeAlarm();
            timeAlarm3.setHourOfDay(18);
            timeAlarm3.setMinute(30);
            timeAlarm3.setEnable(true);
            timeAlarm3.setVibrate(true);
            timeAlarm3.setRepeatBit(new RepeatBits(127));
            timeAlarm3.setLabel(context.getResources().getString(alarmType.getEditTile()));
            timeAlarm1.setSnoozeTimes(3);
            timeAlarm3.setAlarmType(AlarmType.EAT.getTypeValue());
            timeAlarm3.setRemindMode(reminderConfig.getNoGetUpMode());

            // Alarms are added in order of their time of day, so index 0 holds the earliest
            // preset, which fromJson later takes.
            final Alarm alarm1 = new Alarm(timeAlarm1);
            final Alarm alarm2 = new Alarm(timeAlarm2);
            final Alarm alarm3 = new Alarm(timeAlarm3);
            list.add(alarm1);
            list.add(alarm2);
            list.add(alarm3);
        } else if (alarmType.getTypeValue() == AlarmType.MEDICIEN.getTypeValue()) {
            final TimeAlarm timeAlarm1 = new TimeAlarm();
            timeAlarm1.setHourOfDay(9);
            timeAlarm1.setMinute(0);
            timeAlarm1.setEnable(true);
            timeAlarm1.setVibrate(true);
            timeAlarm1.setRepeatBit(new RepeatBits(127));
            timeAlarm1.setLabel(context.getResources().getString(alarmType.getEditTile()));
            timeAlarm1.setAlarmType(AlarmType.MEDICIEN.getTypeValue());
            timeAlarm1.setRemindMode(reminderConfig.getNoGetUpMode());
            final TimeAlarm timeAlarm2 = new TimeAlarm();
            timeAlarm2.setHourOfDay(12);
            timeAlarm2.setMinute(30);
            timeAlarm2.setEnable(true);
            timeAlarm2.setVibrate(true);
            timeAlarm2.setRepeatBit(new RepeatBits(127));
            timeAlarm2.setLabel(context.getResources().getString(alarmType.getEditTile()));
            timeAlarm2.setAlarmType(AlarmType.MEDICIEN.getTypeValue());
            timeAlarm2.setRemindMode(reminderConfig.getNoGetUpMode());
            final TimeAlarm timeAlarm3 = new TimeAlarm();
            timeAlarm3.setHourOfDay(19);
            timeAlarm3.setMinute(0);
            timeAlarm3.setEnable(true);
            timeAlarm3.setVibrate(true);
            timeAlarm3.setRepeatBit(new RepeatBits(127));
            timeAlarm3.setLabel(context.getResources().getString(alarmType.getEditTile()));
            timeAlarm3.setAlarmType(AlarmType.MEDICIEN.getTypeValue());
            timeAlarm1.setSnoozeTimes(3);
            timeAlarm3.setRemindMode(reminderConfig.getNoGetUpMode());

            final Alarm alarm1 = new Alarm(timeAlarm1);
            final Alarm alarm2 = new Alarm(timeAlarm2);
            final Alarm alarm3 = new Alarm(timeAlarm3);
            list.add(alarm1);
            list.add(alarm2);
            list.add(alarm3);
        } else if (alarmType.getTypeValue() == AlarmType.ANNIVERSARY.getTypeValue()) {
            // Date-based presets use AheadAlarmBean with today's date set explicitly, and then
            // setAheadReminderMode for the advance-reminder setting.
            final AheadAlarmBean aheadAlarmBean = new AheadAlarmBean();
            Calendar c = Calendar.getInstance();
            aheadAlarmBean.setYear(c.get(Calendar.YEAR));
            aheadAlarmBean.setMonth(c.get(Calendar.MONTH) + 1);
            aheadAlarmBean.setDayOfMonth(c.get(Calendar.DAY_OF_MONTH));
            aheadAlarmBean.setHourOfDay(10);
            aheadAlarmBean.setMinute(0);
            aheadAlarmBean.setEnable(true);
            aheadAlarmBean.setVibrate(true);
            aheadAlarmBean.setRepeatBit(new RepeatBits(256));
            aheadAlarmBean.setAheadReminderMode(6);
            aheadAlarmBean.setLabel(context.getResources().getString(alarmType.getEditTile()));
            aheadAlarmBean.setAlarmType(AlarmType.ANNIVERSARY.getTypeValue());
            aheadAlarmBean.setSnoozeTimes(3);
            aheadAlarmBean.setRemindMode(reminderConfig.getNoGetUpMode());

            list.add(new Alarm(aheadAlarmBean));

        } else if (alarmType.getTypeValue() == AlarmType.CHRISTMAS_HOLLIDAY.getTypeValue()) {
            // Fixed on the 25th of month 12 of the current year, so near the end of the year this
            // date can already lie in the past.
            final AheadAlarmBean aheadAlarmBean = new AheadAlarmBean();
            Calendar c = Calendar.getInstance();
            aheadAlarmBean.setYear(c.get(Calendar.YEAR));
            aheadAlarmBean.setMonth(12);
            aheadAlarmBean.setDayOfMonth(25);
            aheadAlarmBean.setHourOfDay(10);
            aheadAlarmBean.setMinute(0);
            aheadAlarmBean.setEnable(true);
            aheadAlarmBean.setVibrate(true);
            aheadAlarmBean.setRepeatBit(new RepeatBits(0));
            aheadAlarmBean.setAheadReminderMode(0);
            aheadAlarmBean.setLabel(context.getResources().getString(alarmType.getEditTile()));
            aheadAlarmBean.setAlarmType(AlarmType.CHRISTMAS_HOLLIDAY.getTypeValue());
            aheadAlarmBean.setSnoozeTimes(3);
            // This preset sets the remind mode to 0 directly, instead of reading it from the A/B
            // config like most branches.
            aheadAlarmBean.setRemindMode(0);

            list.add(new Alarm(aheadAlarmBean));

        } else if (alarmType.getTypeValue() == AlarmType.RUN.getTypeValue()) {
            final AlarmBean alarmBean = new AlarmBean();
            alarmBean.setHourOfDay(8);
            alarmBean.setMinute(0);
            alarmBean.setEnable(true);
            alarmBean.setVibrate(true);
            alarmBean.setRepeatBit(new RepeatBits(127));
            alarmBean.setAlarmType(AlarmType.RUN.getTypeValue());
            alarmBean.setLabel(context.getResources().getString(alarmType.getEditTile()));
            alarmBean.setSnoozeTimes(3);
            alarmBean.setRemindMode(reminderConfig.getNoGetUpMode());
            list.add(new Alarm(alarmBean));

        } else if (alarmType.getTypeValue() == AlarmType.GREETINGS.getTypeValue()) {
            final AlarmBean alarmBean = new AlarmBean();
            alarmBean.setHourOfDay(19);
            alarmBean.setMinute(30);
            alarmBean.setEnable(true);
            alarmBean.setVibrate(true);
            alarmBean.setRepeatBit(new RepeatBits(96));
            alarmBean.setLabel(context.getResources().getString(alarmType.getEditTile()));
            alarmBean.setAlarmType(AlarmType.GREETINGS.getTypeValue());
            alarmBean.setSnoozeTimes(3);
            alarmBean.setRemindMode(reminderConfig.getNoGetUpMode());
            list.add(new Alarm(alarmBean));

        } else if (alarmType.getTypeValue() == AlarmType.SEDENTARY.getTypeValue()) {
            final TimeAlarm timeAlarm1 = new TimeAlarm();
            timeAlarm1.setHourOfDay(10);
            timeAlarm1.setMinute(30);
            timeAlarm1.setEnable(true);
            timeAlarm1.setVibrate(true);
            timeAlarm1.setRepeatBit(new RepeatBits(127));
            timeAlarm1.setLabel(context.getResources().getString(alarmType.getEditTile()));
            timeAlarm1.setAlarmType(AlarmType.SEDENTARY.getTypeValue());
            timeAlarm1.setRemindMode(reminderConfig.getNoGetUpMode());
            final TimeAlarm timeAlarm2 = new TimeAlarm();
            timeAlarm2.setHourOfDay(15);
            timeAlarm2.setMinute(30);
            timeAlarm2.setEnable(true);
            timeAlarm2.setVibrate(true);
            timeAlarm2.setRepeatBit(new RepeatBits(127));
            timeAlarm2.setLabel(context.getResources().getString(alarmType.getEditTile()));
            timeAlarm2.setAlarmType(AlarmType.SEDENTARY.getTypeValue());
            timeAlarm1.setSnoozeTimes(3);
            timeAlarm2.setRemindMode(reminderConfig.getNoGetUpMode());

            final Alarm alarm1 = new Alarm(timeAlarm1);
            final Alarm alarm2 = new Alarm(timeAlarm2);
            list.add(alarm1);
            list.add(alarm2);

        } else if (alarmType.getTypeValue() == AlarmType.EYE.getTypeValue()) {
            final TimeAlarm timeAlarm1 = new TimeAlarm();
            timeAlarm1.setHourOfDay(11);
            timeAlarm1.setMinute(0);
            timeAlarm1.setEnable(true);
            timeAlarm1.setVibrate(true);
            timeAlarm1.setRepeatBit(new RepeatBits(127));
            timeAlarm1.setLabel(context.getResources().getString(alarmType.getEditTile()));
            timeAlarm1.setAlarmType(AlarmType.EYE.getTypeValue());
            timeAlarm1.setRemindMode(reminderConfig.getNoGetUpMode());
            final TimeAlarm timeAlarm2 = new TimeAlarm();
            timeAlarm2.setHourOfDay(16);
            timeAlarm2.setMinute(0);
            timeAlarm2.setEnable(true);
            timeAlarm2.setVibrate(true);
            timeAlarm2.setRepeatBit(new RepeatBits(127));
            timeAlarm2.setAlarmType(AlarmType.EYE.getTypeValue());
            timeAlarm2.setLabel(context.getResources().getString(alarmType.getEditTile()));
            timeAlarm1.setSnoozeTimes(3);
            timeAlarm2.setRemindMode(reminderConfig.getNoGetUpMode());

            final Alarm alarm1 = new Alarm(timeAlarm1);
            final Alarm alarm2 = new Alarm(timeAlarm2);
            list.add(alarm1);
            list.add(alarm2);

        } else if (alarmType.getTypeValue() == AlarmType.BIRTHDAY.getTypeValue()) {
            final AheadAlarmBean aheadAlarmBean = new AheadAlarmBean();
            Calendar c = Calendar.getInstance();
            aheadAlarmBean.setYear(c.get(Calendar.YEAR));
            aheadAlarmBean.setMonth(c.get(Calendar.MONTH) + 1);
            aheadAlarmBean.setDayOfMonth(c.get(Calendar.DAY_OF_MONTH));
            aheadAlarmBean.setHourOfDay(10);
            aheadAlarmBean.setMinute(0);
            aheadAlarmBean.setEnable(true);
            aheadAlarmBean.setVibrate(true);
            aheadAlarmBean.setRepeatBit(new RepeatBits(256));
            aheadAlarmBean.setAheadReminderMode(6);
            aheadAlarmBean.setAlarmType(AlarmType.BIRTHDAY.getTypeValue());
            aheadAlarmBean.setLabel(context.getResources().getString(alarmType.getEditTile()));
            aheadAlarmBean.setSnoozeTimes(3);
            aheadAlarmBean.setRemindMode(reminderConfig.getNoGetUpMode());

            list.add(new Alarm(aheadAlarmBean));

        } else if (alarmType.getTypeValue() == AlarmType.CREDITCARD.getTypeValue()) {
            final AheadAlarmBean aheadAlarmBean = new AheadAlarmBean();
            Calendar c = Calendar.getInstance();
            aheadAlarmBean.setYear(c.get(Calendar.YEAR));
            aheadAlarmBean.setMonth(c.get(Calendar.MONTH) + 1);
            aheadAlarmBean.setDayOfMonth(c.get(Calendar.DAY_OF_MONTH));
            aheadAlarmBean.setHourOfDay(10);
            aheadAlarmBean.setMinute(30);
            aheadAlarmBean.setEnable(true);
            aheadAlarmBean.setVibrate(true);
            aheadAlarmBean.setRepeatBit(new RepeatBits(128));
            aheadAlarmBean.setAheadReminderMode(6);
            aheadAlarmBean.setAlarmType(AlarmType.CREDITCARD.getTypeValue());
            aheadAlarmBean.setLabel(context.getResources().getString(alarmType.getEditTile()));
            aheadAlarmBean.setSnoozeTimes(3);
            aheadAlarmBean.setRemindMode(reminderConfig.getNoGetUpMode());

            list.add(new Alarm(aheadAlarmBean));

        } else if (alarmType.getTypeValue() == AlarmType.CALENDAR.getTypeValue()) {
            // Calendar alarms are given a start and end time in milliseconds instead of the hour
            // and minute fields, starting now and lasting one hour.
            final CalendarAlarm calendarAlarm = new CalendarAlarm();
            Calendar c = Calendar.getInstance();
            calendarAlarm.setStartTime(c.getTimeInMillis());
            calendarAlarm.setEndTime(c.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS);
            calendarAlarm.setEnable(true);
            calendarAlarm.setVibrate(true);
            calendarAlarm.setAlarmType(AlarmType.CALENDAR.getTypeValue());
            calendarAlarm.setLabel(context.getResources().getString(alarmType.getEditTile()));
            calendarAlarm.setSnoozeTimes(3);
            // Stored through setMinuteEarly as 30 minutes, the lead time given with the one-hour
            // event.
            calendarAlarm.setMinuteEarly(30);
            list.add(new Alarm(calendarAlarm));

        } else if (alarmType.getTypeValue() == AlarmType.DRINK.getTypeValue()) {
            // Parallel arrays indexed together, so they must keep the same length: the presets
            // come out as 10:00, 14:30, 17:30 and 19:00.
            int[] hours = new int[]{10, 14, 17, 19};
            int[] minutes = new int[]{0, 30, 30, 0};
            for (int i = 0; i < hours.length; i++) {
                final TimeAlarm timeAlarm = new TimeAlarm();
                timeAlarm.setHourOfDay(hours[i]);
                timeAlarm.setMinute(minutes[i]);
                timeAlarm.setEnable(true);
                timeAlarm.setVibrate(true);
                timeAlarm.setRepeatBit(new RepeatBits(127));
                timeAlarm.setLabel(context.getResources().getString(alarmType.getEditTile()));
                timeAlarm.setAlarmType(AlarmType.DRINK.getTypeValue());
                timeAlarm.setRemindMode(reminderConfig.getNoGetUpMode());
                list.add(new Alarm(timeAlarm));
            }
        } else if (alarmType.getTypeValue() == AlarmType.CUSTOM.getTypeValue()) {
            // One-off presets take the time 20 minutes from now, and read the date from the same
            // shifted Calendar so the day rolls over past midnight. For example, 23:50 on the 5th
            // gives 00:10 on the 6th.
            Calendar c = Calendar.getInstance();
            final AheadAlarmBean aheadAlarmBean = new AheadAlarmBean();
            c.add(Calendar.MINUTE, 20);
            aheadAlarmBean.setMonth(c.get(Calendar.MONTH) + 1);
            aheadAlarmBean.setDayOfMonth(c.get(Calendar.DAY_OF_MONTH));
            aheadAlarmBean.setYear(c.get(Calendar.YEAR));
            // This branch never calls setAlarmType, so the bean keeps the type it had after
            // construction, which starts as CUSTOM.
            aheadAlarmBean.setLabel(context.getResources().getString(R.string.alarm_label_custom));
            aheadAlarmBean.setHourOfDay(c.get(Calendar.HOUR_OF_DAY));
            aheadAlarmBean.setMinute(c.get(Calendar.MINUTE));
            aheadAlarmBean.setRepeatBit(new RepeatBits(0));
            aheadAlarmBean.setSnoozeTimes(3);
            aheadAlarmBean.setEnable(true);
            aheadAlarmBean.setRemindMode(reminderConfig.getNoGetUpMode());
            list.add(new Alarm(aheadAlarmBean));
        } else if (alarmType.getTypeValue() == AlarmType.FUNC_SWITH.getTypeValue()) {
            Calendar c = Calendar.getInstance();
            final AheadAlarmBean aheadAlarmBean = new AheadAlarmBean();
            c.add(Calendar.MINUTE, 20);
            aheadAlarmBean.setMonth(c.get(Calendar.MONTH) + 1);
            aheadAlarmBean.setDayOfMonth(c.get(Calendar.DAY_OF_MONTH));
            aheadAlarmBean.setYear(c.get(Calendar.YEAR));
            aheadAlarmBean.setLabel(context.getResources().getString(R.string.alarm_switch));
            aheadAlarmBean.setHourOfDay(c.get(Calendar.HOUR_OF_DAY));
            aheadAlarmBean.setMinute(c.get(Calendar.MINUTE));
            aheadAlarmBean.setRepeatBit(new RepeatBits(0));
            aheadAlarmBean.setSnoozeTimes(3);
            aheadAlarmBean.setEnable(true);
            aheadAlarmBean.setAlarmType(AlarmType.FUNC_SWITH.getTypeValue());
            // The profile string is stored as given through setProfile.
            aheadAlarmBean.setProfile("1##");
            list.add(new Alarm(aheadAlarmBean));
        } else if (alarmType.getTypeValue() == AlarmType.OPEN_APP.getTypeValue()) {
            Calendar c = Calendar.getInstance();
            final AheadAlarmBean aheadAlarmBean = new AheadAlarmBean();
            c.add(Calendar.MINUTE, 20);
            aheadAlarmBean.setMonth(c.get(Calendar.MONTH) + 1);
            aheadAlarmBean.setDayOfMonth(c.get(Calendar.DAY_OF_MONTH));
            aheadAlarmBean.setYear(c.get(Calendar.YEAR));
            aheadAlarmBean.setLabel(
                    context.getResources().getString(R.string.alarm_open_app));
            aheadAlarmBean.setHourOfDay(c.get(Calendar.HOUR_OF_DAY));
            aheadAlarmBean.setMinute(c.get(Calendar.MINUTE));
            aheadAlarmBean.setRepeatBit(new RepeatBits(0));
            aheadAlarmBean.setSnoozeTimes(3);
            aheadAlarmBean.setEnable(true);
            aheadAlarmBean.setAlarmType(AlarmType.OPEN_APP.getTypeValue());
            aheadAlarmBean.setProfile("2##");
            list.add(new Alarm(aheadAlarmBean));
        } else if (alarmType.getTypeValue() == AlarmType.MATCH.getTypeValue()) {
            Calendar c = Calendar.getInstance();
            final AheadAlarmBean aheadAlarmBean = new AheadAlarmBean();
            c.add(Calendar.MINUTE, 20);
            aheadAlarmBean.setMonth(c.get(Calendar.MONTH) + 1);
            aheadAlarmBean.setDayOfMonth(c.get(Calendar.DAY_OF_MONTH));
            aheadAlarmBean.setYear(c.get(Calendar.YEAR));
            aheadAlarmBean.setLabel(context.getResources().getString(R.string.alarm_label_custom));
            aheadAlarmBean.setHourOfDay(c.get(Calendar.HOUR_OF_DAY));
            aheadAlarmBean.setMinute(c.get(Calendar.MINUTE));
            aheadAlarmBean.setRepeatBit(new RepeatBits(0));
            aheadAlarmBean.setSnoozeTimes(3);
            aheadAlarmBean.setEnable(true);
            aheadAlarmBean.setAheadReminderMode(2);
            aheadAlarmBean.setAlarmType(AlarmType.MATCH.getTypeValue());
            aheadAlarmBean.setRemindMode(reminderConfig.getNoGetUpMode());
            list.add(new Alarm(aheadAlarmBean));
        }
        return list;
    }

    /**
     * Wraps the presets of a type in an AlarmGroupBean. CALENDAR groups are built around their
     * single CalendarAlarm and then given the list; other types are built from the list alone.
     */
    public static AlarmGroupBean createAlarmGroup(Context context, AlarmType alarmType) {
        List<Alarm> defaultAlarms = createDefaultAlarms(context, alarmType);
        AlarmGroupBean groupBean;
        if (alarmType.getTypeValue() == AlarmType.CALENDAR.getTypeValue()) {
            // Safe to index and cast here because the CALENDAR branch of createDefaultAlarms
            // always returns exactly one alarm backed by a CalendarAlarm.
            groupBean = new AlarmGroupBean((CalendarAlarm) defaultAlarms.get(0).alarmBean);
            groupBean.setAlarms(defaultAlarms);
        } else {
            groupBean = new AlarmGroupBean(defaultAlarms);
        }
        return groupBean;
    }

    /**
     * Resets an existing bean to the preset values of its own type, then enables it. The bean's
     * runtime class must match what its type expects (AheadAlarmBean, AlarmBean or CalendarAlarm),
     * or the casts throw ClassCastException. Types without a branch are only enabled.
     */
    public static void applyDefaults(Context context, AlarmBean2 alarmBean) {
        final Calendar calendar = Calendar.getInstance();
        // The Calendar is taken once at entry, so every date and time below comes from the same
        // moment.
        if (alarmBean.getAlarmType().getTypeValue() == AlarmType.CREDITCARD.getTypeValue()) {
            ((AheadAlarmBean) alarmBean).setYear(calendar.get(Calendar.YEAR));
            ((AheadAlarmBean) alarmBean).setMonth(calendar.get(Calendar.MONTH) + 1);
            ((AheadAlarmBean) alarmBean).setDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
            ((AheadAlarmBean) alarmBean).setHourOfDay(11);
            ((AheadAlarmBean) alarmBean).setMinute(30);
            ((AheadAlarmBean) alarmBean).setRepeatBit(new RepeatBits(128));
            ((AheadAlarmBean) alarmBean)
                    .setLabel(context.getResources().getString(R.string.alarm_label_creditcard));
            ((AheadAlarmBean) alarmBean).setAheadReminderMode(6);
            ((AheadAlarmBean) alarmBean).setSnoozeTimes(1);
        } else if (alarmBean.getAlarmType().getTypeValue() == AlarmType.CUSTOM.getTypeValue()) {
            // Shifts the shared Calendar 20 minutes ahead before reading the date, so the date and
            // time stay consistent across midnight in the same way as in createDefaultAlarms.
            calendar.add(Calendar.MINUTE, 20);
            ((AheadAlarmBean) alarmBean).setMonth(calendar.get(Calendar.MONTH) + 1);
            ((AheadAlarmBean) alarmBean).setDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
            ((AheadAlarmBean) alarmBean).setYear(calendar.get(Calendar.YEAR));
            ((AheadAlarmBean) alarmBean)
                    .setLabel(context.getResources().getString(R.string.alarm_label_custom));
            ((AheadAlarmBean) alarmBean).setHourOfDay(calendar.get(Calendar.HOUR_OF_DAY));
            ((AheadAlarmBean) alarmBean).setMinute(calendar.get(Calendar.MINUTE));
            ((AheadAlarmBean) alarmBean).setRepeatBit(new RepeatBits(0));
            ((AheadAlarmBean) alarmBean).setSnoozeTimes(1);
        } else if (alarmBean.getAlarmType().getTypeValue() == AlarmType.BIRTHDAY.getTypeValue()
                || alarmBean.getAlarmType().getTypeValue()
                == AlarmType.ANNIVERSARY.getTypeValue()) {
            ((AheadAlarmBean) alarmBean).setMonth(calendar.get(Calendar.MONTH) + 1);
            ((AheadAlarmBean) alarmBean).setDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
            ((AheadAlarmBean) alarmBean).setYear(calendar.get(Calendar.YEAR));
            ((AheadAlarmBean) alarmBean).setSnoozeTimes(1);
            // Birthday and anniversary share every preset except the label resource chosen here.
            if (alarmBean.getAlarmType().getTypeValue() == AlarmType.BIRTHDAY.getTypeValue()) {
                ((AheadAlarmBean) alarmBean)
                        .setLabel(context.getResources().getString(R.string.alarm_label_birthday));
            } else {
                ((AheadAlarmBean) alarmBean)
                        .setLabel(
                                context.getResources().getString(R.string.alarm_label_anniversary));
            }
            ((AheadAlarmBean) alarmBean).setHourOfDay(11);
            ((AheadAlarmBean) alarmBean).setMinute(0);
            ((AheadAlarmBean) alarmBean).setRepeatBit(new RepeatBits(256));
            ((AheadAlarmBean) alarmBean).setAheadReminderMode(6);
        } else if (alarmBean.getAlarmType().getTypeValue() == AlarmType.WAKEUP.getTypeValue()) {
            ((AlarmBean) alarmBean).setHourOfDay(7);
            ((AlarmBean) alarmBean).setMinute(30);
            ((AlarmBean) alarmBean).setRepeatBit(new RepeatBits(31));
            ((AlarmBean) alarmBean)
                    .setLabel(context.getResources().getString(R.string.alarm_label_wakeup));
            ((AlarmBean) alarmBean).setSnoozeTimes(3);
        } else if (alarmBean.getAlarmType().getTypeValue() == AlarmType.SLEEP.getTypeValue()) {
            ((AlarmBean) alarmBean).setHourOfDay(22);
            ((AlarmBean) alarmBean).setMinute(30);
            ((AlarmBean) alarmBean).setRepeatBit(new RepeatBits(127));
            ((AlarmBean) alarmBean)
                    .setLabel(context.getResources().getString(R.string.alarm_label_sleep));
        } else if (alarmBean.getAlarmType().getTypeValue() == AlarmType.RUN.getTypeValue()) {
            ((AlarmBean) alarmBean).setHourOfDay(8);
            ((AlarmBean) alarmBean).setMinute(0);
            ((AlarmBean) alarmBean).setRepeatBit(new RepeatBits(127));
            ((AlarmBean) alarmBean)
                    .setLabel(context.getResources().getString(R.string.alarm_label_run));
            ((AlarmBean) alarmBean).setSnoozeTimes(1);
        } else if (alarmBean.getAlarmType().getTypeValue() == AlarmType.GREETINGS.getTypeValue()) {
            ((AlarmBean) alarmBean).setHourOfDay(19);
            ((AlarmBean) alarmBean).setMinute(30);
            ((AlarmBean) alarmBean).setRepeatBit(new RepeatBits(64));
            ((AlarmBean) alarmBean)
                    .setLabel(context.getResources().getString(R.string.alarm_label_greeting));
            ((AlarmBean) alarmBean).setSnoozeTimes(1);
        } else if (alarmBean.getAlarmType().getTypeValue() == AlarmType.CALENDAR.getTypeValue()) {
            ((CalendarAlarm) alarmBean).setStartTime(calendar.getTimeInMillis());
            ((CalendarAlarm) alarmBean)
                    .setEndTime(calendar.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS);
            ((CalendarAlarm) alarmBean).setEnable(true);
            ((CalendarAlarm) alarmBean).setVibrate(true);
            ((CalendarAlarm) alarmBean).setAlarmType(AlarmType.CALENDAR.getTypeValue());
            ((CalendarAlarm) alarmBean)
                    .setLabel(context.getResources().getString(AlarmType.CALENDAR.getEditTile()));
            ((CalendarAlarm) alarmBean).setSnoozeTimes(1);
        }
        // Runs after every branch, so a bean passed through this method always ends up enabled.
        alarmBean.setEnable(true);
    }

    /**
     * Rebuilds a bean from JSON. It creates the first preset alarm of the JSON "type", applies the
     * type-specific field, then overwrites label, description, date, time, repeat bits, sender
     * name, remind mode and snooze minutes. A type that createDefaultAlarms does not handle gives
     * an empty list, so get(0) throws.
     */
    public static AlarmBean2 fromJson(JSONObject o) throws JSONException {
        // opt returns the raw stored object, so each cast needs the JSON value to be exactly that
        // kind; a missing key turns into null, which an int or long cast cannot unbox.
        final String label = (String) o.opt("name");
        final String desc = (String) o.opt("descr");
        final int repeate = (int) o.opt("repeate");
        // Start time in epoch milliseconds, and the one source of the resulting date and time; it
        // is read in the device's default time zone.
        final long start = (long) o.opt("start");
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        final int type = (int) o.opt("type");
        // optString does not return null, so sender is always a string.
        String sender = o.optString("sender_id");
        int cardType = -1;

        // optInt falls back to 0 when "reminde_mode" is missing, unlike the casting reads around
        // it.
        int remindeMode = o.optInt("reminde_mode");

        // Copied into snoozeMinutes further down, after the preset is built, so it replaces
        // whatever the preset held.
        final int snoozeMin = (int) o.opt("snooze");
        sender = sender == null ? "" : sender;

        // The integer type picks the preset that supplies the concrete bean class and defaults.
        AlarmType alarmType = AlarmType.produceAlarmType(type);
        // No context is passed in, so resources for the preset labels come from the application
        // singleton's context.
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        // For types with several presets only the first is kept; its time fields are overwritten
        // below anyway.
        AlarmBean2 result = createDefaultAlarms(context, alarmType).get(0).alarmBean;
        // The bean class named by the type decides which extra JSON field is read; "ahead_mode"
        // must be present for these types.
        if (alarmType.getBeanClassName().equals(AheadAlarmBean.class.getName())) {
            final int mode = (int) o.opt("ahead_mode");
            ((AheadAlarmBean) result).setAheadReminderMode(mode);
        } else if (alarmType.getBeanClassName().equals(AlarmBean.class.getName()) && alarmType
                .getTypeValue()
                == AlarmType.WAKEUP.getTypeValue()) {
            // Only WAKEUP alarms read "snooze_times", which becomes the maximum snooze count.
            cardType = (int) o.opt("snooze_times");
            ((AlarmBean) result).setMaxSnoozeTimes(cardType);
        }
        // Common fields are applied after the type-specific ones and overwrite the preset's label,
        // date, time and repeat pattern.
        result.setSnoozeMinutes(snoozeMin);
        result.setLabel(label);
        result.setDescription(desc);
        // Fields from the start-time Calendar: month is shifted to 1-12, and seconds are forced to
        // zero.
        result.setYear(c.get(Calendar.YEAR));
        result.setMonth(c.get(Calendar.MONTH) + 1);
        result.setDayOfMonth(c.get(Calendar.DAY_OF_MONTH));
        result.setHourOfDay(c.get(Calendar.HOUR_OF_DAY));
        result.setMinute(c.get(Calendar.MINUTE));
        result.setSecond(0);
        // The raw repeat integer from JSON is wrapped as is, replacing the preset's repeat bits.
        result.setRepeatBit(new RepeatBits(repeate));
        result.setRingtoneName(sender);
        result.setRemindMode(remindeMode);
        return result;
    }
}
