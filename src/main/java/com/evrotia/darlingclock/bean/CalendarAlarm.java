/*
 * Models an alarm built from a calendar event: its start and end times, reminder lead in minutes,
 * owning account fields and a repeat rule held both as a parsed EventRecurrence and as a
 * RecurrenceModel. setStartTime copies the start into the inherited year, month, day, hour and
 * minute fields through syncCalendarFields. getEndTime fills a missing end from the "P<seconds>S"
 * duration text. countRepeats finds how many occurrences fall between the start and a target date,
 * and isWithinRepeatEnd checks that count or date against the rule's end condition. Trigger delays
 * come from AlarmUtils.computeNextAlarmTime, and the calendar-or-holiday type comes from matching
 * the account fields against AlarmCacheManager's calendar list.
 */
package com.evrotia.darlingclock.bean;

import android.content.Context;
import android.provider.CalendarContract.Instances;
import android.text.format.Time;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AlarmCacheManager;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.EventRecurrence;
import com.evrotia.darlingclock.Utils.RecurrenceTextFormatter;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.model.RecurrenceModel;
import com.evrotia.goclockex.R;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an alarm backed by a calendar event.
 * 
 */
public class CalendarAlarm extends AlarmBean2 {
    /**
     * Default for accountName, accountType and senderId; while both account fields still hold it,
     * isCalendarType returns true without looking at the calendar list.
     */
    private static String newInsertFlag = "darling_new_insert_flag"; // 表示新插入的日历
    /**
     * Paired with eventRecurrence as two forms of the same rule; reserved == 1 means a rule is
     * present, and other values make getRepeatDescription and duplicate treat the alarm as
     * non-repeating.
     */
    public RecurrenceModel recurrenceModel = new RecurrenceModel();
    public EventRecurrence eventRecurrence = new EventRecurrence();

    private int minuteEarly = 0;
    private long startTime = 0;
    /**
     * Zero means "unknown": getEndTime then derives and caches a value, so an explicit end of 0 is
     * never kept.
     */
    private long endTime = 0;
    /**
     * Kept in the form "P<seconds>S", which getDurationText writes and getEndTime parses.
     */
    private String durationText = "";
    private long eventId = -1; // 便于日历编辑事件 标识
    private int allDay = 0; // 是否是全天  1:是, 0:不是
    private int method = 0;
    /**
     * isNotConflicting treats a pending event whose state is 0 as a conflict candidate.
     */
    private int state = 1;
    private String accountName = newInsertFlag;
    private String accountType = newInsertFlag;
    private String senderId = newInsertFlag;
    private long updateTime = 0;

    /**
     * Compared with another alarm's id in isNotConflicting.
     */
    private long lastSent = 0;
    
    /**
     * The trailing numbers are the column positions in a result cursor; initDefaults registers
     * this array as the query columns.
     */
    public final static String[] PROJECTION = new String[] { Instances._ID, // 0
            Instances.DTSTART, // 1
            Instances.TITLE, // 2
            Instances.DURATION, // 3
            Instances.RRULE, // 4
            Instances.DESCRIPTION }; // 5

    /**
     * Every new instance starts as an enabled CALENDAR alarm with remind mode 1 and no snoozes.
     */
    public CalendarAlarm() {
        super();
        setAlarmType(AlarmType.CALENDAR.getTypeValue());
        setEnable(true);
        setRemindMode(1);
        setSnoozeTimes(0);
    }

    /**
     * Both clone and copy route through duplicate, so copies get their own recurrence objects
     * rather than sharing this one's.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {        
        return this.duplicate();
    }
    
    @Override
    public AlarmBean2 copy() throws CloneNotSupportedException {        
        return this.duplicate();
    }

    /**
     * Uses the default-zone Calendar. The month is stored 1-based, because Calendar.MONTH is
     * 0-based, and seconds are forced to 0 so the inherited fields match minute precision.
     */
    public void syncCalendarFields() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTimeInMillis(startTime);

        setYear(calendar.get(Calendar.YEAR));
        setMonth(calendar.get(Calendar.MONTH) + 1);
        setDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        setHourOfDay(calendar.get(Calendar.HOUR_OF_DAY));
        setMinute(calendar.get(Calendar.MINUTE));
        setSecond(0);
    }

    /**
     * 更新重复规则的信息。
     */
    public void saveRecurrence() {
        // Only rules marked reserved == 1 are handed to AlarmCacheManager.buildRecurrence;
        // non-repeating alarms are left unchanged.
        if (recurrenceModel.reserved == 1)
            AlarmCacheManager.getInstance().buildRecurrence(recurrenceModel, eventRecurrence);
    }

    /**
     * Resets and then changes the caller's start Calendar, so pass a scratch instance. Daily rules
     * (frequency 0) return -1 when target is not after start; unknown frequencies, and monthly
     * rules matching neither branch, return 0.
     */
    public int countRepeats(Calendar target, Calendar start) {
        int count = -1;
        start.setTimeInMillis(startTime);

        int factor = recurrenceModel.frequency;
        switch (factor) {
            case 0:
                int interval = recurrenceModel.interval;
                long diffMillis = target.getTimeInMillis() - start.getTimeInMillis();
                if (diffMillis > 0) {
                    // Whole days elapsed plus one, so the start day itself counts. For example, a
                    // target 3.5 days after start gives 3 + 1 = 4 days; with interval 2, count =
                    // 2.
                    long diffDays = diffMillis / 86400000L + 1;
                    count = (int) (diffDays / (interval * 1L));
                    // When the day count is a multiple of the interval, the target's own day may
                    // be an occurrence. The code moves start forward by the whole days elapsed,
                    // and drops one from count if that moment is still after target.
                    if (diffDays % interval == 0) {
                        start.add(Calendar.DAY_OF_YEAR, (int) diffDays - 1);
                        if (start.after(target))
                            count--;
                    }
                }
                break;
            case 1:
                // Whole days plus one, divided by 7, gives full weeks; dividing by the interval
                // gives whole repeat periods.
                int diffDaysWeekly = (int) ((target.getTimeInMillis() - start.getTimeInMillis()) / 86400000L) + 1;
                diffDaysWeekly /= 7;
                count = diffDaysWeekly / recurrenceModel.interval;
                int diffWeekday = 0;
                // Days forward from the start's weekday to the target's weekday, in the range
                // 0..6. For example, start Friday (6) and target Monday (2) give 7 - 6 + 2 = 3.
                if (target.get(Calendar.DAY_OF_WEEK) < start.get(Calendar.DAY_OF_WEEK))
                {
                    diffWeekday = 7 - start.get(Calendar.DAY_OF_WEEK) + target.get(Calendar.DAY_OF_WEEK);
                } else {
                    diffWeekday = target.get(Calendar.DAY_OF_WEEK) - start.get(Calendar.DAY_OF_WEEK);
                }
                int diffweeklyrepeats = diffWeekday + count * 7;
                for (int i = 0; i < diffweeklyrepeats; i++) {
                    // DAY_OF_WEEK runs 1..7, so the modulo wraps the sum into 0..6 for the flag
                    // array. For example, a Saturday start (7) gives index 0 at i = 0 and index 1
                    // at i = 1.
                    int dayOfWeek = (start.get(Calendar.DAY_OF_WEEK) + i) % 7;
                    if (recurrenceModel.weeklyByDayOfWeek[dayOfWeek]) {
                        count++;
                    }
                }
                break;
            case 2:
                // Counts calendar months inclusively. A target two months after the start month
                // gives 0 * 12 + 2 + 1 = 3.
                int diffMonth = (target.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                        + target.get(Calendar.MONTH) - start.get(Calendar.MONTH) + 1;
                // Nth-weekday branch. In a month that lands on the interval, a target earlier in
                // the month than the start (by week-of-month, then weekday) is not yet reached, so
                // count drops by one. On the same weekday, start is moved to the target's date,
                // keeping its own time, and the two moments are compared.
                if (recurrenceModel.monthlyByNthDayOfWeek == -1) {
                    int diffWeek = start.get(Calendar.WEEK_OF_MONTH);
                    int diffTarget = target.get(Calendar.WEEK_OF_MONTH);
                    count = diffMonth / recurrenceModel.interval;
                    if (diffMonth % recurrenceModel.interval == 0) {
                        if (diffWeek > diffTarget) {
                            count--;
                        } else if (diffWeek == diffTarget) {
                            if (start.get(Calendar.DAY_OF_WEEK) > target.get(Calendar.DAY_OF_WEEK)) {
                                count--;
                            } else if (start.get(Calendar.DAY_OF_WEEK) == target
                                    .get(Calendar.DAY_OF_WEEK)) {
                                start.set(Calendar.YEAR, target.get(Calendar.YEAR));
                                start.set(Calendar.MONTH, target.get(Calendar.MONTH));
                                start.set(Calendar.DAY_OF_MONTH, target.get(Calendar.DAY_OF_MONTH));
                                if (start.after(target)) {
                                    count--;
                                }
                            }
                        }
                    }
                    break;
                } else if (recurrenceModel.monthlyByMonthDay != 0) {
                    count = diffMonth / recurrenceModel.interval;
                    if (diffMonth % recurrenceModel.interval == 0) {
                        int diffDay = start.get(Calendar.DAY_OF_MONTH);
                        int diffTarget = target.get(Calendar.DAY_OF_MONTH);
                        if (diffDay > diffTarget)
                            count--;
                        else if (diffDay == diffTarget) {
                            start.set(Calendar.YEAR, target.get(Calendar.YEAR));
                            start.set(Calendar.MONTH, target.get(Calendar.MONTH));
                            start.set(Calendar.DAY_OF_MONTH, target.get(Calendar.DAY_OF_MONTH));
                            if (start.after(target))
                                count--;
                        }
                    }
                    break;
                }
                // neither monthly rule applies: falls through to the default
            default:
                count = 0;
                break;
            // Counts years inclusively. A target three years on with interval 1 gives count 4;
            // start is then moved into the target's year and, if its month, day and time are still
            // after target, count becomes 3.
            case 3:
                int yearDiff = target.get(Calendar.YEAR) - start.get(Calendar.YEAR) + 1;
                count = yearDiff / recurrenceModel.interval;
                if ((target.get(Calendar.YEAR) - start.get(Calendar.YEAR))
                        % recurrenceModel.interval == 0) {
                    start.set(Calendar.YEAR, target.get(Calendar.YEAR));
                    if (start.after(target)) {
                        count--;
                    }
                }
                break;
        }
        return count;
    }

    /**
     * end 0 means no limit and passes. 1 compares target with the rule's end date. 2 compares the
     * count from countRepeats with endCount. Any other value fails.
     */
    public boolean isWithinRepeatEnd(Calendar target, int count) {
        boolean isCorrectRepeats = true;
        int endFactor = recurrenceModel.end;
        switch (endFactor) {
            case 1:
                long endMillis = recurrenceModel.endDate.toMillis(false);
                if (target.getTimeInMillis() > endMillis) {
                    isCorrectRepeats = false;
                }
                break;
            case 2:
                if (count > recurrenceModel.endCount) {
                    isCorrectRepeats = false;
                }
                break;
            case 0:
                break;
            default:
                isCorrectRepeats = false;
                break;
        }
        return isCorrectRepeats;
    }

    /**
     * 判断一个日历事件的未来重复事件是否与另一个清单发生相同的日期提醒
     * 
     * @param target 目标日历
     * @param self   正在计算的目标事件
     */
    public boolean isNotConflicting(Calendar target, final CalendarAlarm self) {
        // Returns false when a pending group's base calendar alarm falls on the same day and year
        // as target, has lastSent equal to self's id and has state 0. A null pending list counts
        // as no conflict.
        List<AlarmGroupBean> groupBeans = AlarmCacheManager.getInstance().getPendingEvents();
        if (groupBeans != null) {
            for (AlarmGroupBean alarmGroupBean : groupBeans) {
                CalendarAlarm groupCalendarBean = alarmGroupBean.getBaseCalendarBean();
                Calendar groupCalendar = groupCalendarBean.getCalendar();
                if (target.get(Calendar.DAY_OF_YEAR) == groupCalendar.get(Calendar.DAY_OF_YEAR)
                        && target.get(Calendar.YEAR) == groupCalendar.get(Calendar.YEAR)
                        && self.getId() == groupCalendarBean.getLastSent() 
                        && groupCalendarBean.getState() == 0) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public StringBuffer toSerialString() {
        // Produces "label;formatted start clock;rule text", formatting the start time with the
        // application context.
        StringBuffer descriptionBuffer = new StringBuffer();
        descriptionBuffer.append(this.getLabel() + ";");

        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(startTime);

        descriptionBuffer.append(AlarmUtils.formatClock(DarlingAlarmApp.getInstance().getApplicationContext(), temp) + ";");
        descriptionBuffer.append(this.eventRecurrence.toString());
        return descriptionBuffer;
    }

    @Override
    public AlarmType getAlarmType() {
        // Decided on every call by isCalendarType, which may walk the shared calendar list.
        return isCalendarType() ? AlarmType.CALENDAR : AlarmType.HOLIDAY;
    }

    @Override
    void initDefaults() {
        setQueryColumns(PROJECTION);
    }

    @Override
    public long getTriggerTime() {
        // Returns the milliseconds from now until the next occurrence, or -1 when
        // computeNextAlarmTime finds none.
        final Calendar now = Calendar.getInstance();

        final Calendar calendarTime = AlarmUtils.computeNextAlarmTime(now, this);
        return calendarTime == null ? -1 : calendarTime.getTimeInMillis() - now.getTimeInMillis();
    }

    /**
     * Same as getTriggerTime, but measured from the supplied moment instead of the current time.
     */
    @Override
    public long computeTriggerTime(long nowMillis) {
        final Calendar now = Calendar.getInstance();

        now.setTimeInMillis(nowMillis);

        final Calendar calendarTime = AlarmUtils.computeNextAlarmTime(now, this);
        return calendarTime == null ? -1 : calendarTime.getTimeInMillis() - now.getTimeInMillis();
    }

    public CalendarAlarm duplicate() throws CloneNotSupportedException {        
        // Inherited fields come from super.copy. The recurrence objects are then rebuilt from
        // scratch, so the copy never shares this alarm's rule objects.
        CalendarAlarm calendarAlarm = (CalendarAlarm)super.copy();
        RecurrenceModel model = new RecurrenceModel();
        EventRecurrence eventRecurrence = new EventRecurrence();
        if (recurrenceModel.reserved == 1) {
            // The copy's rule is rebuilt by reparsing this rule's text. If parsing fails, the
            // error is swallowed and the model keeps reserved = 1 with whatever fields
            // parseRecurrence had filled.
            eventRecurrence.parse(this.eventRecurrence.toString());            
            model.reserved = 1;
            try {
                AlarmCacheManager.getInstance().parseRecurrence(eventRecurrence, model);                
            } catch (Exception e) {
            }            
        } else {
            model.reserved = 0;           
        }
        calendarAlarm.recurrenceModel = model;
        calendarAlarm.eventRecurrence = eventRecurrence;

        // getEndTime may derive and cache the source's end first. setStartTime then also refreshes
        // the copy's inherited date fields.
        calendarAlarm.setEndTime(this.getEndTime());
        calendarAlarm.setStartTime(this.getStartTime());
        calendarAlarm.setMethod(this.getMethod());
        calendarAlarm.setMinuteEarly(this.getMinuteEarly());
        calendarAlarm.setAccountName(this.getAccountName());
        calendarAlarm.setAccountType(this.getAccountType());
        calendarAlarm.setAllDay(this.getAllDay());
        // getDurationText recomputes the text from the end and start times, so the copy receives
        // the current "P<seconds>S" value.
        calendarAlarm.setDurationText(this.getDurationText());
        calendarAlarm.setEventId(this.getEventId());   
        return calendarAlarm;
    }

    @Override
    public String toString() {
        String superString = super.toString();
        // getDurationText is called here too, which rewrites the stored duration text as a side
        // effect.
        String calendar = "eventID=" + eventId + "\n startTime=" + startTime + "\n endTime="
                + endTime + "\n duration=" + getDurationText() + "\n allDay=" + allDay
                + "\n minuteEarly=" + minuteEarly + "\n accountType =" + accountType
                + "\n accountName=" + accountName + "\n method=" + method + "\n rrule="
                + eventRecurrence.toString();
        return superString + "\n" + calendar;
    }

    public boolean isSameAs(CalendarAlarm with) {
        // The label, description and account strings of this alarm must be non-null, since equals
        // is called on them. getEndTime on either side may fill in a cached end time.
        if (eventId == with.getEventId()
                && (eventRecurrence.toString()).equals((with.eventRecurrence.toString()))
                && (this.getLabel()).equals(with.getLabel())
                && this.getStartTime() == with.getStartTime()
                && this.getEndTime() == with.getEndTime()
                && this.getAllDay() == with.getAllDay()
                && this.getMinuteEarly() == with.getMinuteEarly()
                && this.getDescription().equals(with.getDescription())
                && this.getId() == with.getId()
                && this.getAccountName().equals(
                        with.getAccountName())
                && this.getAccountType().equals(
                        with.getAccountType()
                        )){
            return true;
        }
        return false;
    }

    public boolean isCalendarType() {
        // All sentinel values mean the event has not come from a synced account yet, so it counts
        // as a calendar alarm. Otherwise it needs a calendar entry whose owner, account name and
        // account type all match.
        if (accountName.equals(newInsertFlag) && accountType.equals(newInsertFlag) && accountName.equals(newInsertFlag)) {
            return true;
        }
        List<AlarmCacheManager.CalendarEventInfo> calendarEvent = AlarmCacheManager
                .getInstance().getCalendars();
        // Locks the shared event list while walking it; an access level of 500 (contributor) or
        // more counts as synced.
        synchronized (calendarEvent) {
            for (AlarmCacheManager.CalendarEventInfo nEventInfo : calendarEvent) {
                if (nEventInfo.ownerAccount != null && nEventInfo.ownerAccount.equals(senderId)
                        && nEventInfo.accountName.equals(accountName)
                        && nEventInfo.accountType.equals(accountType)
                        && nEventInfo.accessLevel >= 500) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getColorIndex() {
        // Falls back to 5 when no calendar's owner matches senderId; when several match, the last
        // one in the list wins.
        int colorIndex = 5;
        for (AlarmCacheManager.CalendarEventInfo nEventInfo : AlarmCacheManager
                .getInstance().getCalendars()) {
            if (nEventInfo.ownerAccount != null && senderId != null && nEventInfo.ownerAccount.equals(senderId)) {
                colorIndex = nEventInfo.colorIndex;
            }            
        }
        return colorIndex;
    }

    public void setRecurrence(RecurrenceModel model, EventRecurrence eventRecurrence) {
        // Stores the given objects as they are; later changes to them show up in this alarm.
        this.recurrenceModel = model;
        this.eventRecurrence = eventRecurrence;
    }

    public String getRepeatDescription() {
        if (recurrenceModel.reserved == 1) {
            // Weekly rules without days and monthly nth-weekday rules name the start's day.
            Time start = new Time();
            start.set(startTime);
            // Writes the start into this alarm's own eventRecurrence, so the startDate stays set
            // after the call.
            eventRecurrence.startDate = start;
            return RecurrenceTextFormatter.getRecurrenceText(DarlingAlarmApp.getInstance().getApplicationContext(),
                                                             DarlingAlarmApp.getInstance().getApplicationContext().getResources(), eventRecurrence,true);
        } else {
            return DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.does_not_repeat);
        }
    }

    public int getMinuteEarly() {
        return minuteEarly;
    }

    /**
     * Picks the largest unit that divides the lead time evenly: weeks, days, hours, then minutes,
     * singular when the amount is 1. For example, 2880 becomes 48 hours, then 2 days (not a
     * multiple of 7), giving "2 days" plus the "before" string; 90 stays "90 mins".
     */
    public String getAheadText() {
        String aheadText = "";
        if (minuteEarly == 0) {
            aheadText = DarlingAlarmApp.getInstance().getResources().getString(R.string.at_the_time_of_event);
        } 
        else {
            int aheadWeek = -1;
            int aheadDay = -1;
            int aheadHour = -1;

            if (minuteEarly % 60 == 0) {
                aheadHour = minuteEarly / 60; 
            }
            if (aheadHour != -1 && aheadHour % 24 == 0) {
                aheadDay = aheadHour / 24;
            }
            if (aheadDay != -1 && aheadDay % 7 == 0){
                aheadWeek = aheadDay / 7;
            }

            if (aheadWeek != -1) {
                if (aheadWeek == 1) {
                    aheadText = aheadWeek + " " + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_week)
                    + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_before);
                } else{
                    aheadText = aheadWeek + " " + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_weeks)
                    + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_before);
                }
            } else if (aheadDay != -1) {
                if (aheadDay == 1) {
                    aheadText = aheadDay + " " + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_day)
                    + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_before);
                } else {
                    aheadText = aheadDay + " " + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_days)
                    + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_before);
                }
            } else if (aheadHour != -1) {
                if (aheadHour == 1) {
                    aheadText = aheadHour + " " + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_hour)
                    + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_before);
                } else {
                    aheadText = aheadHour + " " + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_hours)
                    + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_before);
                }
            } else {
                if (minuteEarly == 1) {
                    aheadText = minuteEarly + " " + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_min)
                    + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_before);
                } else {
                    aheadText = minuteEarly + " " + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_mins)
                    + DarlingAlarmApp.getInstance().getResources().getString(R.string.edit_lang_before);   
                }
            }    
        }
        return aheadText;
    }

    public void setMinuteEarly(int minuteEarly) {
        this.minuteEarly = minuteEarly;
    }

    public String getDurationText() {
        // Overwrites the stored text on every call. For example, a start of 0 and an end of
        // 5400000 give "P5400S".
        durationText = "P" + (getEndTime() - getStartTime()) / 1000 + "S";
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public long getEndTime() {
        // 如果存在endTime则返回endTime = 0 和能正确解析durationText
        // 则计算endTime;endTime=durationText;否找endTime=startTime
        if (endTime == 0) {
            try {
                if (durationText == null) {
                    endTime = startTime;
                } else {
                    long durTime = Long.parseLong(durationText.replace("P", "").replace("S", ""));
                    durTime = durTime * 1000;
                    endTime = startTime + durTime;
                }                
            } catch (Exception e) {
                endTime = startTime;
            }                             
        }
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Also refreshes the inherited date and time fields, so they always follow the latest start.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        syncCalendarFields();
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getLastSent() {
        return lastSent;
    }

    public void setLastSent(long lastSent) {
        this.lastSent = lastSent;
    }

    /**
     * Starts from the first default CALENDAR alarm and fills it from the keys name, descr,
     * repeate, start, end, sender_id and ahead_minutes. start and end must be stored as Long
     * values and ahead_minutes as an Integer, or the casts fail.
     */
    public static CalendarAlarm fromJson2(JSONObject jsonObject) throws JSONException {
        CalendarAlarm beanForEdit = (CalendarAlarm)((Alarm) createDefaultAlarms(DarlingAlarmApp.getInstance().getApplicationContext(), AlarmType.CALENDAR).get(0)).alarmBean;
        String label = (String) jsonObject.opt("name");
        String description = (String) jsonObject.opt("descr");
        String repeat = (String) jsonObject.opt("repeate");
        long time = (Long) jsonObject.opt("start");
        long endTime = (Long) jsonObject.opt("end");

        String senderId = jsonObject.optString("sender_id");
        if (senderId == null)
            senderId = "";

        int aheadMinute = -1;
        if (jsonObject.opt("ahead_minutes") != null) {
            aheadMinute = (Integer) jsonObject.get("ahead_minutes");
        }

        beanForEdit.setLabel(label);
        beanForEdit.setDescription(description);

        try {
            // A rule that fails to parse is ignored, and the alarm keeps the default recurrence
            // objects.
            beanForEdit.eventRecurrence.parse(repeat);
            AlarmCacheManager.getInstance().parseRecurrence(beanForEdit.eventRecurrence, beanForEdit.recurrenceModel);            
        } catch (Exception e) {
        }        
        beanForEdit.setStartTime(time);
        beanForEdit.setEndTime(endTime);
        // Without ahead_minutes, the default alarm's lead time is kept.
        if (aheadMinute != -1) {            
            beanForEdit.setMinuteEarly(aheadMinute);
        }
        // The sender id goes into the ringtone name; the senderId field keeps its default.
        beanForEdit.setRingtoneName(senderId);
        return beanForEdit;
    }

    public String getDisplayDate(Context context){
        boolean allDay = getAllDay() == 1;
        String startTime = context.getResources().getString(R.string.edit_all_day);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(getStartTime());

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(getEndTime());

        String dateDurationStr;
        // On one day, an all-day event shows the all-day string; other events show "start-end"
        // clock times. Across days, it shows zero-padded month/day pairs: start month 3 day 5 and
        // end month 3 day 7 give "03/05-03/07".
        if (AlarmUtils.isSameDay(startCalendar, endCalendar)) {
            if (!allDay) {
                startTime = formatShortTime(context);
            }
            if (!allDay) {
                startTime = startTime + "-" + AlarmUtils.formatClock(context, endCalendar);
            }
            dateDurationStr = startTime;
        } else {
            int startMonth = startCalendar.get(Calendar.MONTH) + 1;
            int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);

            int endMonth = endCalendar.get(Calendar.MONTH) + 1;
            int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);

            dateDurationStr = String.format("%02d/%02d", startMonth, startDay) + "-" + String.format("%02d/%02d", endMonth, endDay);
        }
        return dateDurationStr;
    }
}
