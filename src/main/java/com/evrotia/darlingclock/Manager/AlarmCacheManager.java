/*
 * Copies Android calendar events and their reminders into the app's alarm groups, and writes event
 * and reminder edits back to the calendar provider. A lazily built singleton loads in three
 * stages. Calendars come first, which also chooses the calendar used for inserts. Events come next
 * and are split between the returned map and a locked pending map. Reminders come last and are
 * attached as Alarm objects to their event's group, keyed by event id. A nested ContentObserver
 * reloads on provider changes and, when the result differs from the cached map, swaps the calendar
 * groups inside AlarmCache. Other helpers pick the groups that fire on a given day, order them by
 * time of day, and convert between EventRecurrence and RecurrenceModel.
 */
package com.evrotia.darlingclock.Manager;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.EventRecurrence;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.RepeatBits;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.darlingclock.model.RecurrenceModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static fields are shared by every instance. The event map, the pending map and the calendar list
 * belong to the instance built by getInstance.
 */
public class AlarmCacheManager {
    private static String googleAccountType = "com.google";
    private static String calendarIdSuffix = "@group.v.calendar.google.com";
    private static String localAccountType = "local";
    /**
     * Guards pendingEvents, which loadEvents rewrites and getPendingEvents copies, possibly on
     * different threads.
     */
    private static final Object eventsLock = new Object();
    /**
     * Stays -1 until loadCalendars picks a calendar. insertEvent writes this value as the new
     * event's CALENDAR_ID.
     */
    private static long defaultCalendarId = -1;
    /**
     * loadCalendars only ever raises this value. On a later load, a calendar therefore replaces
     * the default only when its access level is strictly higher than any level seen before.
     */
    private static int maxAccessLevel = 0;
    /**
     * Starts as the first Google account name and is then overwritten by loadCalendars with the
     * last calendar row's account. It is passed to addAccountParams on every query.
     */
    private String accountName = ""; // account name that this calendar uses
    public static String lastAccountName = "";
    public static String lastCalendarName = "";
    public static String lastAccountType = "";
    /**
     * Last loaded map from event id to group. It is null when calendar permissions are missing,
     * and the observer compares each fresh load against it.
     */
    private Map<Long, AlarmGroupBean> alarmsByEventId =
        new HashMap<Long, AlarmGroupBean>();
    /**
     * volatile is needed by the double-checked locking in getInstance, so that no thread sees a
     * reference to a half-built instance.
     */
    private volatile static AlarmCacheManager instance = null;
    private static final Object observerLock = new Object();
    /**
     * Running totals in milliseconds and call counts. hasAlarmInDay updates the check pair and
     * getAlarmsInRange updates the refresh pair.
     */
    private static long totalCheckTime = 0;
    private static long checkCount = 0;
    private static long refreshTime = 0;
    private static long refreshCount = 0;

    /**
     * buildRecurrence indexes this array with RecurrenceModel.frequency, so the order here decides
     * which EventRecurrence frequency each model index becomes.
     */
    private static final int[] FREQ_VALUES = { EventRecurrence.DAILY,
        EventRecurrence.WEEKLY, EventRecurrence.MONTHLY, EventRecurrence.YEARLY };
    /**
     * 待合并的Event
     */
    private Map<Long,AlarmGroupBean> pendingEvents = new HashMap<>();
    /**
     * One observer object is kept so that unregisterContentObserver can match earlier
     * registrations. It is built with a null Handler, so onChange runs on the thread that delivers
     * the notification.
     */
    private CalendarObserver observer = null;
    /**
     * Double-checked singleton. The second null test inside the lock stops two threads that both
     * passed the first test from building two instances.
     */
    public static AlarmCacheManager getInstance(){
        if(instance==null){
            synchronized (AlarmCacheManager.class){
                if(instance==null){
                    instance = new AlarmCacheManager(DarlingAlarmApp.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }
    /**
     * The write methods use this context for their ContentResolver rather than the context passed
     * to them.
     */
    private Context appContext = null;
    /**
     * The account name is read before the observer is created. The observer keeps its own
     * application context, independent of the one passed here.
     */
    public AlarmCacheManager(Context context){
        accountName = loadAccountName(context);
        observer = new CalendarObserver(null);
        appContext = context;
    }
    /**
     * The same observer is registered on three URIs. The root calendar URI is watched with
     * descendants, so one change can produce several onChange calls.
     */
    public void registerObservers(){
        Context context=DarlingAlarmApp.getInstance().getApplicationContext();
        ContentResolver resolver = context.getContentResolver();
        // Each reload with sync on registers again, so an earlier registration is dropped first.
        resolver.unregisterContentObserver(observer);
        resolver.registerContentObserver(CalendarContract.CONTENT_URI,true,observer);
        resolver.registerContentObserver(Events.CONTENT_URI, false, observer);
        resolver.registerContentObserver(Reminders.CONTENT_URI,false,observer);
    }
    /**
     * The cached map is left as it is. Only AlarmCache's calendar groups are removed and their
     * alarms cancelled.
     */
    public void unregisterObservers(){
        Context context=DarlingAlarmApp.getInstance().getApplicationContext();
        context.getContentResolver().unregisterContentObserver(observer);
        // With sync off the calendar groups leave the cache and their alarms are cancelled.
        observer.refreshAlarms(new HashMap<Long, AlarmGroupBean>());
        appContext = context;
    }
    /**
     * Returns the first account whose type is "com.google", in AccountManager order, or an empty
     * string when there is none.
     */
    private String loadAccountName(Context context) {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccounts();
        for (Account account : accounts) {
            if (googleAccountType.equals(account.type)) {
                // 暂不考虑以后肯能存在多帐号的情况
                return account.name;
            }
        }
        return "";
    }

    public void refreshAccountName(Context context) {
        loadAccountName(context);
    }
    /**
     * Replaced on every loadAlarmsFromCalendar call. It becomes null when READ_CALENDAR is not
     * granted.
     */
    private List<CalendarEventInfo> calendars = new ArrayList<>();
    public List<CalendarEventInfo> getCalendars(){
        return calendars;
    }
    /**
     * One row of the Calendars table. It is an inner class, so instances are created through an
     * AlarmCacheManager.
     */
    public class CalendarEventInfo {
        public String accountName = "";
        public String accountType = "";
        public String displayName = "";
        public long calendarId = -1;
        public String ownerAccount = "";
        public String name = "";
        public int accessLevel = 0;
        public int maxReminders = 0;
        /** Google calendar colour key (a number), or 5 when the calendar has none */
        public int colorIndex = 5;
    }

    /**
     * Returns null without READ_CALENDAR; otherwise a list that may be empty. As side effects it
     * updates accountName, defaultCalendarId and maxAccessLevel.
     */
    public List<CalendarEventInfo> loadCalendars(Context context) {
        List<CalendarEventInfo> calendars = null;
        ContentResolver cr = context.getContentResolver();
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)== PackageManager.PERMISSION_GRANTED){
            calendars = new ArrayList<>();
            // A null projection returns every column, and each value is then found by column name.
            Cursor cursor = cr.query(Calendars.CONTENT_URI, null, null, null,
                                                     null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long cid =
                        cursor.getLong(cursor.getColumnIndex("_id"));
                    String calAccountName = cursor.getString(cursor
                        .getColumnIndex(Calendars.ACCOUNT_NAME));
                    String accountType = cursor.getString(cursor
                        .getColumnIndex(Calendars.ACCOUNT_TYPE));
                    String calName = cursor.getString(cursor
                        .getColumnIndex(Calendars.NAME));
                    String disPlayName = cursor.getString(cursor
                        .getColumnIndex(Calendars.CALENDAR_DISPLAY_NAME));
                    String calOwnerAccount = cursor.getString(cursor
                        .getColumnIndex(Calendars.OWNER_ACCOUNT));
                    int accessLevel = cursor.getInt(cursor
                        .getColumnIndex(Calendars.CALENDAR_ACCESS_LEVEL));
                    int remindersCount =
                        cursor.getInt(cursor.getColumnIndex(Calendars.MAX_REMINDERS));
                    CalendarEventInfo calendarEventInfo = new CalendarEventInfo();
                    calendarEventInfo.accountName = calAccountName;
                    calendarEventInfo.accountType=accountType;
                     calendarEventInfo.displayName=disPlayName;
                    calendarEventInfo.calendarId=cid;
                    calendarEventInfo.ownerAccount=calOwnerAccount;
                    calendarEventInfo.name=calName;
                    calendarEventInfo.accessLevel=accessLevel;
                    calendarEventInfo.maxReminders=remindersCount;
                    String colorKey = cursor.getString(cursor.getColumnIndex(Calendars.CALENDAR_COLOR_KEY));
                    // Only keys made of digits are used, so a key "7" gives 7 while any other text
                    // keeps the default 5. The length test keeps parseInt from ever getting an
                    // empty key.
                    if (colorKey != null && colorKey.length() > 0 && TextUtils.isDigitsOnly(colorKey)) {
                        calendarEventInfo.colorIndex = Integer.parseInt(colorKey);
                    }
                    calendars.add(calendarEventInfo);
                    // After the loop, accountName holds the account of the last calendar row.
                    accountName = calAccountName;
                    // Only calendars at contributor level or higher can become the default, and
                    // the first one to reach a new highest level wins. Two owner-level calendars
                    // keep the first; a later root-level one would replace it.
                    if (accessLevel >= Events.CAL_ACCESS_CONTRIBUTOR) {
                        if (accessLevel > maxAccessLevel) {
                            defaultCalendarId = cid;
                            maxAccessLevel = accessLevel;
                        }
                    }

                } while (cursor.moveToNext());
                // When no calendar qualified, the default falls back to the last list index, so
                // three rows give 2.
                if (defaultCalendarId == -1) {
                    defaultCalendarId = calendars.size()-1;
                }

                cursor.close();
            }
        }
        return calendars;
    }
    /**
     * Fourteen event columns. Readers look each one up by name, so their order here does not
     * matter.
     */
    private String[] getEventProjection(){
        return Arrays.asList(new String[]{Events._ID, Events.RRULE, Events.TITLE, Events.DESCRIPTION,Events.ALL_DAY,
                Events.DTSTART, Events.ACCOUNT_NAME, Events.ACCOUNT_TYPE,Events.CALENDAR_ID,Events.OWNER_ACCOUNT,Events.HAS_ATTENDEE_DATA,Events.ORIGINAL_ID,Events.DTEND,Events.DURATION,
                Events.ORGANIZER}).toArray(new String[14]);
    }
    /**
     * Returns null without READ_CALENDAR. Each event row is loaded again through loadEventById,
     * one query per event, and given reminder offset 0 as the group's base bean. An event goes to
     * pendingEvents when its state is not 1 and it is either not a calendar type or belongs to a
     * Google account; every other event goes into the returned map.
     */
    private Map<Long,AlarmGroupBean> loadEvents(Context context){
        Map<Long,AlarmGroupBean> alarms = new HashMap<>();
        ContentResolver cr = context.getContentResolver();
        Uri eventUri = addAccountParams(Events.CONTENT_URI,accountName,googleAccountType);
        Cursor eventCursor = null;
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)== PackageManager.PERMISSION_GRANTED){
            try {
                // A failing query leaves the cursor null, so an empty map comes back and
                // pendingEvents ends up cleared.
                eventCursor = cr.query(eventUri, getEventProjection(), null, null, null);
            }catch (Exception e){
                e.printStackTrace();
            }
            synchronized (eventsLock){
                // Cleared before filling, so the pending map holds only events from this load.
                pendingEvents.clear();
            }
            if(eventCursor!=null&&eventCursor.moveToFirst()){
                do{
                    String organizer = eventCursor.getString(eventCursor.getColumnIndex(Events.ORGANIZER));
                    long eventId = eventCursor.getLong(eventCursor.getColumnIndex(Events._ID));
                    CalendarAlarm calAlarm = (CalendarAlarm)loadEventById(context,eventId);
                    if(calAlarm!=null){
                        calAlarm.setId(eventId);
                        calAlarm.setMinuteEarly(0);
                        calAlarm.syncCalendarFields();
                        AlarmGroupBean groupBean = new AlarmGroupBean(calAlarm);
                        // All-day groups have their times normalized before they are stored in
                        // either map.
                        if(calAlarm.getAllDay()==1){
                            groupBean.normalizeTimes();
                        }
                        // Example: state 0 on a Google account goes to pending, while state 1
                        // always goes into the returned map.
                        if(calAlarm.getState()!=1&&(!calAlarm.isCalendarType()||calAlarm.getAccountType().equals(googleAccountType))){
                            synchronized (eventsLock){
                                pendingEvents.put(eventId,groupBean);
                            }
                        }else{
                            alarms.put(eventId,groupBean);
                        }
                    }
                }while(eventCursor.moveToNext());
                eventCursor.close();
            }
            return alarms;
        }else{
            return null;
        }
    }
    /**
     * Calendars are loaded, then events, then every reminder row. It returns null if the calendar
     * list or the event load is null, or if READ_CALENDAR is missing at the reminder stage. Each
     * kept reminder becomes an Alarm appended to its event's group.
     */
    public Map<Long,AlarmGroupBean> loadAlarmsFromCalendar(Context context) {
        calendars = loadCalendars(context);
        if(calendars!=null){
            Map<Long, AlarmGroupBean> eventsAlarms = new HashMap<Long, AlarmGroupBean>();
            eventsAlarms=loadEvents(context);
            if(eventsAlarms==null){
                return null;
            }
            ContentResolver cr = context.getContentResolver();
            Uri uri = addAccountParams(Reminders.CONTENT_URI,accountName,googleAccountType);
            int i = 0;
            List<CalendarAlarm> reminders = new ArrayList<CalendarAlarm>();
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)==PackageManager.PERMISSION_GRANTED){
                // No selection is given, so all reminder rows are read, and each one reloads its
                // event by id.
                Cursor cursor =cr.query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    AlarmGroupBean group = null;
                    do {
                        CalendarAlarm bean;
                        int method;
                        int minutes;
                        cursor.getLong(cursor.getColumnIndex(Reminders._ID));
                        long event_id =
                            cursor.getLong(cursor.getColumnIndex(Reminders.EVENT_ID));// eventID
                        // continue inside do-while jumps to the moveToNext test, so a skipped row
                        // does not end the loop.
                        if (event_id == -1)continue;
                        minutes =
                            cursor.getInt(cursor.getColumnIndex(Reminders.MINUTES));// 提前提醒的分钟
                        method =
                            cursor.getInt(cursor.getColumnIndex(Reminders.METHOD));
                        bean= loadEventById(context,event_id);
                        if (bean == null)
                            continue;
                        // Rows with a negative offset are skipped, so their event keeps only the
                        // alarms from its other rows.
                        if (minutes < 0)
                            continue;
                        bean.setId(event_id);
                        // Each reminder copy carries the event id as its id, its own offset in
                        // minutes and the reminder method.
                        bean.setMinuteEarly(minutes);
                        bean.setMethod(method);
                        bean.syncCalendarFields();
                        // Reminders of events held in pendingEvents find no group here and are
                        // dropped.
                        group = eventsAlarms.get(event_id);
                        if(group!=null){
                            if(group.alarms==null){
                                group.alarms=new ArrayList<>();
                            }
                            Alarm alarm=new Alarm(bean);
                            group.alarms.add(alarm);
                        }
                        i++;
                    } while (cursor.moveToNext());
                    // After the loop, only the group looked up for the last reminder row is
                    // normalized again, and only when its base event is all-day.
                    if(group!=null&&group.hasBaseCalendarBean()){
                        if(group.getBaseCalendarBean().getAllDay()==1)
                        group.normalizeTimes();
                    }
                    cursor.close();
                    LogUtils2.log("ZJM1","总的Calendar的数量="+i+"\n\n\n\n\n\n\n");
                }
            }else{
                return null;
            }
            return eventsAlarms;
        }else{
            return null;
        }
    }
    /**
     * Both READ_CALENDAR and WRITE_CALENDAR must be granted. Otherwise the cached map becomes null
     * and no observer is registered.
     */
    public void refreshCalendarAlarms(Context context){
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)!=PackageManager.PERMISSION_GRANTED){
            alarmsByEventId=null;
        }else if(ActivityCompat.checkSelfPermission(context,Manifest.permission.WRITE_CALENDAR)!= PackageManager.PERMISSION_GRANTED){
            alarmsByEventId=null;
        }else{
            // Sync is on and the permission is held: calendar changes are watched from now on.
            registerObservers();
            // The observer is registered before loading, so a change made during the load still
            // triggers an onChange reload.
            alarmsByEventId = loadAlarmsFromCalendar(context);
        }
    }
    /**
     * Returns null when the query throws or finds no row. reserved starts at 1 and drops to 0 only
     * when RRULE is null. If parsing throws, reserved stays 1 with whatever fields parseRecurrence
     * had already set.
     */
    public CalendarAlarm loadEventById(Context context,long eventId){
        ContentResolver cr = context.getContentResolver();
        Uri uri = addAccountParams(Events.CONTENT_URI, accountName, googleAccountType);

        Uri eventUri = ContentUris.withAppendedId(uri,eventId);
        String[] projection =getEventProjection();
        Cursor cursor = null;
        try {
            cursor  = cr.query(eventUri, projection, null, null, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(cursor!=null&&cursor.moveToFirst()){
            CalendarAlarm calEvent = new CalendarAlarm();
            calEvent.recurrenceModel.reserved = 1;//默认是有重复的
            String RRule = cursor.getString(cursor.getColumnIndex(Events.RRULE));
            String label =
                cursor.getString(cursor.getColumnIndex(Events.TITLE));
            String description = cursor.getString(cursor.getColumnIndex(Events.DESCRIPTION));
            int allDay = cursor.getInt(cursor.getColumnIndex(Events.ALL_DAY));
            long startTime = cursor.getLong(cursor.getColumnIndex(Events.DTSTART));
            long endTime = -1;
            String accountName = cursor.getString(cursor.getColumnIndex(Events.ACCOUNT_NAME));
            String accountType = cursor.getString(cursor.getColumnIndex(Events.ACCOUNT_TYPE));
            // The CALENDAR_ID column is stored through setUpdateTime; insertEvent stores the
            // calendar id the same way.
            long updateTime=cursor.getLong(cursor.getColumnIndex(Events.CALENDAR_ID));
            String senderId=cursor.getString(cursor.getColumnIndex(Events.OWNER_ACCOUNT));
            // HAS_ATTENDEE_DATA is stored as the state. loadEvents compares it with 1 and
            // buildEventValues writes it back.
            int status = cursor.getInt(cursor.getColumnIndex(Events.HAS_ATTENDEE_DATA));
            long lastSent= cursor.getLong(cursor.getColumnIndex(Events.ORIGINAL_ID));
            // endTime keeps -1 only when reading the column throws.
            try {
                endTime = cursor.getLong(cursor.getColumnIndex(Events.DTEND));
            }catch (Exception e){
            }
            String duration = "'";
            // duration keeps its initial value only when reading throws; a null column gives null.
            try {
               duration = cursor.getString(cursor.getColumnIndex(Events.DURATION));
            }catch (Exception e){

            }
            calEvent.setLabel(label);
            calEvent.setDescription(description);
            calEvent.setStartTime(startTime);
            calEvent.setEndTime(endTime);
            calEvent.setDurationText(duration);
            calEvent.setEventId(eventId);
            calEvent.setAllDay(allDay);
            calEvent.setAccountName(accountName);
            calEvent.setAccountType(accountType);
            calEvent.setUpdateTime(updateTime);
            calEvent.setSenderId(senderId);
            calEvent.setState(status);
            calEvent.setLastSent(lastSent);
            if (RRule != null) {
                try {
                    calEvent.eventRecurrence.parse(RRule);
                    parseRecurrence(calEvent.eventRecurrence,calEvent.recurrenceModel);//解析规则
                }catch (Exception e){
                }
            }else{
                calEvent.recurrenceModel.reserved=0;
            }
            cursor.close();
            return calEvent;
        }else{
            return null;
        }
    }

    /**
     * Calendar groups are kept when computeTriggerTime(begin) lies in 0 to end minus begin. With a
     * one-day range of 86,400,000 ms, a delay of 3,600,000 is kept while -5 and 90,000,000 are
     * dropped. Non-calendar groups are then appended without any range test, after the calendar
     * ones.
     */
    public List<AlarmGroupBean> getAlarmsInRange( Calendar begin, Calendar end) {
        long start = System.currentTimeMillis();
        List<AlarmGroupBean> result = new ArrayList<>();
        List<AlarmGroupBean> sortedAlarms = AlarmCache.getInstance()
            .getSortedAlarms(appContext, false, false);
        if(sortedAlarms!=null){
            long timeDelta = end.getTimeInMillis()-begin.getTimeInMillis();
            for(AlarmGroupBean alarm:sortedAlarms){
                if (alarm.hasBaseCalendarBean()) {
                    long triggerDelay = alarm.getBaseCalendarBean()
                        .computeTriggerTime(begin.getTimeInMillis());
                    if(triggerDelay<0)continue;
                    if(triggerDelay>timeDelta)continue;
                    result.add(alarm);
                }
            }
            // Only the calendar filtering pass is timed and counted.
            refreshTime = (System.currentTimeMillis()-start)+refreshTime;
            refreshCount++;
            LogUtils2.log("ZJM1","刷新存在列表,size = "+result.size());
        }
        // AlarmCache is asked a second time, and every group without a calendar base is appended
        // whatever the range.
        List<AlarmGroupBean> sortedGroups = AlarmCache.getInstance()
            .getSortedAlarms(appContext, false, false);
        for(AlarmGroupBean alarm:sortedGroups){
            if(!alarm.hasBaseCalendarBean()){
                result.add(alarm);
            }
        }
        return result;
    }
    /**
     * 主要任务就是找出day这一天可能会提醒的闹钟
     */
    public List<AlarmGroupBean> filterAlarmsForDate(Calendar day, List<AlarmGroupBean> alarms) {
        // An empty list is returned for a null day or a null alarm list.
        List<AlarmGroupBean> result = new ArrayList<AlarmGroupBean>();
        if (day == null) return result;

        // A clone is taken so the caller's Calendar is left as it was; only hour, minute and
        // second are zeroed.
        Calendar date = (Calendar) day.clone();
        date.set(Calendar.HOUR_OF_DAY,0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND,0);
        if (alarms == null) return result;
        AlarmGroupBean nextAlarm;
        for (AlarmGroupBean alarm : alarms) {
            CalendarAlarm calendarAlarm = (CalendarAlarm)alarm.getBaseCalendarBean();
            if (calendarAlarm != null) {
                long minuteDelay = 0;
                long triggerDelay = 0;
                //  日历事件,要根据开始时间和结束时间的差值来确定触发时间分钟数
                if(calendarAlarm.getAllDay()==0){
                    // Both branches give the same value, the duration in milliseconds minus 1; a
                    // 10:00 to 11:00 event gives 3,599,999.
                    minuteDelay=calendarAlarm.getEndTime()-calendarAlarm.getStartTime()-1;
                }else{
                    minuteDelay=calendarAlarm.getEndTime()-calendarAlarm.getStartTime()-1;
                }
                Calendar t=(Calendar)date.clone();
                // Starts the search one minute more than the duration before midnight. A 60-minute
                // event searches from 22:59 on the previous day, so an occurrence still running at
                // midnight is found.
                t.add(Calendar.MINUTE,-(int)(minuteDelay/1000/60+1));
                // A null result means no occurrence was found from t, and the non-repeating branch
                // below decides.
                Calendar nextBuzz=AlarmUtils.computeNextAlarmTime(t, calendarAlarm);
                if(nextBuzz!=null){//如果是重复的
                    // A positive value means the occurrence started before this day's midnight; a
                    // negative value means it starts during the day.
                    triggerDelay=date.getTimeInMillis()-nextBuzz.getTimeInMillis();
                }else{//不是重复的
                    if(calendarAlarm.recurrenceModel.reserved==0){
                        triggerDelay=date.getTimeInMillis()-calendarAlarm.getStartTime();
                    }else{
                        // A repeating event with no next occurrence gets exactly minus one day.
                        // Its absolute value is not below 86,400,000, so both tests reject it.
                        triggerDelay=-24*60*60*1000;
                    }
                }
                //今天应该会触发
                if(triggerDelay>=0&&triggerDelay<=minuteDelay){
                    // The occurrence began before midnight and, by the duration, is still running
                    // at midnight.
                    result.add(alarm);
                }else {//特殊处理跨天的事件
                    // An occurrence starting at 09:00 gives -32,400,000, which is under one day,
                    // so it is added.
                    if(triggerDelay<0&&Math.abs(triggerDelay)<24*60*60*1000)
                        result.add(alarm);
                }
            }else{
                //闹钟提醒
                nextAlarm = alarm;
                // Plain alarms use the group's next alarm and its repeat bits, measured from
                // midnight of the day. A delay from 0 to exactly one day, both ends included,
                // counts as this day.
                Alarm baseAlarm = nextAlarm.getNextAlarm();
                if (baseAlarm != null) {
                    long triggerDelay = 0;
                    RepeatBits repeatBit = baseAlarm.alarmBean.getRepeatBit();
                    triggerDelay = AlarmUtils.getNextTriggerDelay(repeatBit, date, baseAlarm.alarmBean.getCalendar());
                    if(triggerDelay<=24*60*60*1000&&triggerDelay>=0){
                        //在同一天了
                        result.add(alarm);
                    }
                }

            }

        }
        //按照发生的先后顺序对Alarm排序
        sortAlarms(result);
        return result;
    }
    /**
     * Exchange sort in O(n²) on sortKey. Zero keys move to the front, then positive keys in
     * ascending order, then negative keys from nearest zero down. Keys 3600, 0 and 600 end as 0,
     * 600, 3600.
     */
    private void sortAlarms(List<AlarmGroupBean> result) {
        Object[] a = result.toArray();

        for(int i=0;i<a.length;i++){
            for(int j=i;j<a.length;j++){
                AlarmGroupBean iAlarm = (AlarmGroupBean) a[i];
                AlarmGroupBean jAlarm = (AlarmGroupBean) a[j];
                long iDelay = sortKey(iAlarm);
                long jDelay = sortKey(jAlarm);
                boolean exchange = false;
                if(iDelay*jDelay>0&&iDelay>0){
                    if(iDelay>jDelay){
                        exchange=true;
                    }
                }else if(iDelay*jDelay>0&&iDelay<0){
                    if(jDelay>iDelay){
                        exchange=true;
                    }
                }else if(iDelay*jDelay<0){
                    if(iDelay<0&&jDelay>0){
                        exchange=true;
                    }
                }else if(iDelay*jDelay==0){
                    if(jDelay==0&&iDelay!=0){
                        exchange = true;
                    }
                }
                if(exchange){
                    AlarmGroupBean tmp=(AlarmGroupBean) a[i];
                    a[i]=a[j];
                    a[j]=tmp;
                }
            }
        }
        // The caller's list is refilled in the new order, so sorting happens in place.
        result.clear();
        for(int i=0;i<a.length;i++){
            result.add((AlarmGroupBean)a[i]);
        }
    }
    /**
     * Seconds since midnight of the group's time, so 07:30 gives 27,000. A group with no next
     * alarm gets 86,400 and sorts after any key within the day.
     */
    private long sortKey(AlarmGroupBean alarm){
        long now =-0;
        if(!alarm.hasBaseCalendarBean()){
            Alarm tmp = alarm.getNextAlarm();
            if(tmp==null){
                return 24*60*60;
            }
            return tmp.alarmBean.getHourOfDay()*60*60+tmp.alarmBean.getMinute()*60-now;
        }else{
            return alarm.getBaseCalendarBean().getHourOfDay()*60*60+alarm.getBaseCalendarBean().getMinute()*60-now;
        }
    }
    /**
     * 判断day这一天是否有会提醒的闹钟
     */
    public boolean hasAlarmInDay(Calendar day,
                                 List<AlarmGroupBean> alarms){
        // The caller's day is changed in place to midnight, unlike in filterAlarmsForDate. The
        // method returns true at the first matching calendar group. A plain alarm only sets the
        // flag, and only when its bean is an AheadAlarmBean.
        long start = System.currentTimeMillis();
        day.set(Calendar.HOUR_OF_DAY,0);
        day.set(Calendar.MINUTE,0);
        day.set(Calendar.SECOND,0);
        boolean found = false;
        for (AlarmGroupBean alarm : alarms) {
            CalendarAlarm calendarAlarm = (CalendarAlarm)alarm.getBaseCalendarBean();
            if (calendarAlarm == null) {
                //闹钟提醒
                AlarmGroupBean nextAlarm = alarm;
                Alarm baseAlarm = nextAlarm.getNextAlarm();
                if (baseAlarm != null) {
                    // Plain alarms whose bean is not an AheadAlarmBean are never counted here.
                    if(baseAlarm.alarmBean instanceof AheadAlarmBean) {
                        long triggerDelay = AlarmUtils.getNextTriggerDelay(baseAlarm.alarmBean.getRepeatBit(), day, baseAlarm.alarmBean.getCalendar());
                        if(triggerDelay<=24*60*60*1000&&triggerDelay>=0)found = true;
                        LogUtils2.log("ZJM1", "计算非日历类重复耗时= " + (System.currentTimeMillis() - start));
                    }
                }
            }else {
                long minuteDelay = 0;
                long triggerDelay = 0;
                //  日历事件,要根据开始时间和结束时间的差值来确定触发时间分钟数
                if (calendarAlarm.getAllDay() == 0) {
                    minuteDelay = calendarAlarm.getEndTime() - calendarAlarm.getStartTime() - 1;
                } else {
                    minuteDelay = calendarAlarm.getEndTime() - calendarAlarm.getStartTime() - 1;
                }
                Calendar t = (Calendar) day.clone();
                // Here the start is duration minutes minus one before midnight, so a 60-minute
                // event searches from 23:01 on the previous day.
                t.add(Calendar.MINUTE, -(int) (minuteDelay / 1000 / 60) + 1);
                long nextBuzz ;
                // Non-repeating events use getTimeInMillis2 directly. A repeating event with no
                // next occurrence gets -1.
                if (calendarAlarm.recurrenceModel.reserved != 0) {
                    Calendar nextTime = AlarmUtils.computeNextAlarmTime(t, calendarAlarm);
                    nextBuzz = nextTime==null ? -1:nextTime.getTimeInMillis();
                } else {
                   nextBuzz = calendarAlarm.getTimeInMillis2();
                }
                // -1 marks that no time was found, and the code falls back to the start time or to
                // minus one day as in filterAlarmsForDate.
                if (nextBuzz != -1) {//如果是重复的
                    triggerDelay = day.getTimeInMillis() - nextBuzz;
                } else {//不是重复的
                    if (calendarAlarm.recurrenceModel.reserved == 0) {
                        triggerDelay = day.getTimeInMillis() - calendarAlarm.getStartTime();
                    } else {
                        triggerDelay = -24 * 60 * 60 * 1000;
                    }
                }
                //今天应该会触发
                if (triggerDelay >= 0 && triggerDelay <= minuteDelay) {
                    return true;
                } else {//特殊处理跨天的事件
                    if (triggerDelay < 0 && Math.abs(triggerDelay) < 24 * 60 * 60 * 1000)
                        return true;
                }
            }
        }
        // The counters change only when the loop ends without an early true return.
        checkCount++;
        totalCheckTime+=(System.currentTimeMillis()-start);
        return found;
    }
    /**
     * The projection only sizes the ContentValues. _ID is written only when the id is not -1, so
     * an id of -1 leaves the provider to assign one. Only the event id and the minutes are set.
     */
    public ContentValues buildReminderValues(CalendarAlarm calReminder,
                                             String[] projection) {
        final ContentValues reminderValues = new ContentValues(projection.length + 1);
        if (calReminder.getId() != -1){
            reminderValues.put(Reminders._ID, calReminder.getId());
        }
        reminderValues.put(Reminders.EVENT_ID, calReminder.getEventId());
        // 提前提醒时间分钟数
        reminderValues.put(Reminders.MINUTES, calReminder.getMinuteEarly());
        return reminderValues;
    }
    /**
     * The projection only sizes the values. The event time zone is always the device default, and
     * the state is written to HAS_ATTENDEE_DATA.
     */
    public ContentValues buildEventValues(CalendarAlarm calEvent,
                                          String[] projection){
        final ContentValues eventValues = new ContentValues(projection.length+1);
        if(calEvent.getId()!=-1){
            eventValues.put(Events._ID, calEvent.getId());
        }
        //更改日历时间
        eventValues.put(Events.DTSTART, calEvent.getStartTime());
        eventValues.put(Events.DTEND, calEvent.getEndTime());
        // Without a rule no RRULE key is put, so an update leaves the stored rule column as it is.
        if (calEvent.recurrenceModel.reserved != 0) {
            eventValues.put(Events.RRULE, calEvent.eventRecurrence.toString());
        }
        eventValues.put(Events.ALL_DAY,calEvent.getAllDay());
        eventValues.put(Events.TITLE, calEvent.getLabel());
        eventValues.put(Events.DESCRIPTION, calEvent.getDescription());
        eventValues.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        eventValues.put(Events.HAS_ATTENDEE_DATA,calEvent.getState());
        return eventValues;
    }
    /**
     * Returns false for a null event, an event id of -1, or an update count other than 1. If the
     * first update throws, it retries once with DURATION in place of DTEND; an exception on the
     * retry propagates to the caller.
     */
    public boolean updateEvent(Context context,CalendarAlarm calEvent){
        boolean result = true;
        if(calEvent==null||calEvent.getEventId()==-1){
            result = false;
        }else {
            String[] eventProjection = calEvent.getQueryColumns();
            ContentValues eventValues = buildEventValues(calEvent, eventProjection);

            Uri uri = addAccountParams(Events.CONTENT_URI, accountName, googleAccountType);
            Uri updateUri = ContentUris.withAppendedId(uri, calEvent.getEventId());
            ContentResolver cr = appContext.getContentResolver();

            int update = 0;
            try {
                update = cr.update(updateUri, eventValues, null, null);
            } catch (Exception e) {
                eventValues.remove(Events.DTEND);
                eventValues.put(Events.DURATION,calEvent.getDurationText());
                update = cr.update(updateUri, eventValues, null, null);
            }
            if (update != 1) {
                result = false;
            }
        }
        return result;
    }

    /**
     * reminderId is an index into alarm.alarms, not a provider row id. Index 1 of alarms with
     * offsets 10 and 30 deletes every reminder of the event with MINUTES=30. An index at or beyond
     * the list size returns false. -1 deletes the event and then its reminders.
     */
    public boolean removeReminder(Context context,AlarmGroupBean alarm,int reminderId){
        boolean result = false;
        if(alarm!=null){
            ContentResolver cr = appContext.getContentResolver();
            Uri eventUri = addAccountParams(Events.CONTENT_URI, accountName, googleAccountType);
            Uri reminderUri = addAccountParams(Reminders.CONTENT_URI, accountName, googleAccountType);
            // The group must have a calendar base bean, because its event id is read without a
            // null check.
            long eventId = alarm.getBaseCalendarBean().getEventId();
            if(reminderId!=-1){
                if(alarm.alarms.size()>reminderId){
                    String reminderWhere = Reminders.EVENT_ID + "=" + eventId + " AND " + Reminders.MINUTES + "="
                        + ((CalendarAlarm) alarm.alarms.get(reminderId).alarmBean).getMinuteEarly();
                    cr.delete(reminderUri,reminderWhere,null);
                    result=true;
                }
            }else{
                cr.delete(ContentUris.withAppendedId(eventUri, eventId), null, null);
                String whereClause = Reminders.EVENT_ID + "=" + eventId;
                // true is returned once both deletes are issued, whatever row counts they give.
                AlarmCacheManager.getInstance().deleteReminders(context,whereClause);
                result = true;
            }
        }
        return result;
    }
    /**
     * Returns true when at least one reminder row was deleted. whereClause is used exactly as
     * given.
     */
    public boolean deleteReminders(Context context, String whereClause){
        ContentResolver cr = appContext.getContentResolver();
        Uri reminderUri = addAccountParams(Reminders.CONTENT_URI, accountName, googleAccountType);
        int rows = cr.delete(reminderUri,whereClause,null);
        if(rows==0)return false;
        return true;
    }
    /**
     * The provider URI from insert is not read, so the returned value is calReminder's id as it
     * was passed in.
     */
    public long insertReminder(Context context,CalendarAlarm calReminder){
        ContentResolver cr = appContext.getContentResolver();
        Uri reminderUri = addAccountParams(Reminders.CONTENT_URI, accountName, googleAccountType);
        String[] reminderProjection =calReminder.getQueryColumns();
        ContentValues reminderValues = buildReminderValues(calReminder,reminderProjection);
        Uri insert = cr.insert(reminderUri,reminderValues);
        return calReminder.getId();
    }
    /**
     * Each id is set to -1 so buildReminderValues omits _ID and the provider creates a new row.
     * The id is then restored to the event id, as the loaders set it, and the alarm is scheduled
     * again. Every bean must be a CalendarAlarm.
     */
    public void reinsertAlarms(Context context,AlarmGroupBean alarmGroupBean){
        for(Alarm alarm:alarmGroupBean.alarms){
            alarm.alarmBean.setId(-1);
            long id = AlarmCacheManager.getInstance().insertReminder(context,(CalendarAlarm)alarm.alarmBean);
            alarm.alarmBean.setId(alarmGroupBean.getBaseCalendarBean().getEventId());
            alarm.scheduleAlarm(context);
        }
    }
    /**
     * 新增事件
     */
    public long insertEvent(Context context,CalendarAlarm calEvent){
        // Uses the calendar chosen by the last loadCalendars, or -1 if none has run. On success
        // the new row id comes from the returned URI and the calendar id is kept through
        // setUpdateTime; on a null result the event's previous id is returned.
        ContentResolver cr = appContext.getContentResolver();
        Uri uri = addAccountParams(Events.CONTENT_URI,accountName,googleAccountType);
        long calendarId=defaultCalendarId;
        ContentValues eventValues = buildEventValues(calEvent,calEvent.getQueryColumns());
        eventValues.put(Events.CALENDAR_ID, calendarId);
        Uri insert = cr.insert(uri, eventValues);
        if(insert!=null){
            calEvent.setId(ContentUris.parseId(insert));
            calEvent.setUpdateTime(calendarId);
        }
        return calEvent.getId();
    }

    /**
     * 解析EventRecurrence 获取到RecurrenceModel
     */

    public void parseRecurrence(EventRecurrence eventRecurrence,RecurrenceModel out) throws Exception {
        // Only the four listed frequencies are accepted; any other value throws, and loadEventById
        // catches that.
        switch (eventRecurrence.freq) {
            case EventRecurrence.DAILY:
                out.frequency = RecurrenceModel.FREQ_DAILY;
                out.reserved = 1;
                break;
            case EventRecurrence.WEEKLY:
                out.frequency = RecurrenceModel.FREQ_WEEKLY;
                out.reserved = 1;
                break;
            case EventRecurrence.MONTHLY:
                out.frequency = RecurrenceModel.FREQ_MONTHLY;
                out.reserved = 1;
                break;
            case EventRecurrence.YEARLY:
                out.frequency = RecurrenceModel.FREQ_YEARLY;
                out.reserved = 1;
                break;
            default:
                throw new IllegalStateException("freq=" + eventRecurrence.freq);
        }

        // A zero or negative interval leaves the model's existing interval.
        if (eventRecurrence.interval > 0) {
            out.interval = eventRecurrence.interval;
        }

        // A positive COUNT marks the rule as ending after that many occurrences.
        out.endCount = eventRecurrence.count;
        if (out.endCount > 0) {
            out.end = RecurrenceModel.END_BY_COUNT;
        }

        // Set enddate only if UNTIL parameter is present.
        if (!TextUtils.isEmpty(eventRecurrence.until)) {
            // An existing Time object is reused for the parse.
            if (out.endDate == null) {
                out.endDate = new Time();
            }
            try {
                out.endDate.parse(eventRecurrence.until);
            } catch (TimeFormatException e) {
                // parsing failed, probably UNTIL rule part is invalid
                out.endDate = null;
            }

            // count and until can't both be set
            if (out.end == RecurrenceModel.END_BY_COUNT && out.endDate != null) {
                // COUNT together with a parsable UNTIL is rejected.
                throw new IllegalStateException("freq=" + eventRecurrence.freq);
            }

            out.end = RecurrenceModel.END_BY_DATE;

        }

        // weekly, set byDay,
        Arrays.fill(out.weeklyByDayOfWeek, false);
        // Each BYDAY entry marks its weekday index. For monthly rules, an entry with a valid nth
        // value, as in 2TU, also becomes the nth-weekday repeat and counts toward n.
        if (eventRecurrence.bydayCount > 0) {
            int n = 0;
            for (int i = 0; i < eventRecurrence.bydayCount; i++) {
                int dayOfWeek = EventRecurrence.dayToIndex(eventRecurrence.byday[i]);
                out.weeklyByDayOfWeek[dayOfWeek] = true;
                if (out.frequency == RecurrenceModel.FREQ_MONTHLY
                    && isValidNthWeek(eventRecurrence.bydayNum[i])) {
                    out.monthlyByDayOfWeek = dayOfWeek;
                    out.monthlyByNthDayOfWeek = eventRecurrence.bydayNum[i];
                    out.monthlyRepeat = RecurrenceModel.MONTHLY_BY_NTH_DOW;
                    n++;//n只能等于1
                }
            }

            // Monthly rules must name exactly one weekday with a valid nth, so 1MO,3MO or a plain
            // MO both throw.
            if (out.frequency == RecurrenceModel.FREQ_MONTHLY) {
                // monthly recurrences must only a valid nth week
                if (eventRecurrence.bydayCount != 1) {
                    throw new IllegalStateException(
                            "Can handle only 1 byDayOfWeek in monthly");
                }
                if (n != 1) {
                    throw new IllegalStateException("Didn't specify which nth"
                            + " day of week to repeat for a monthly");
                }
            }
        }

        // handle monthly repeat
        if (out.frequency == RecurrenceModel.FREQ_MONTHLY) {
            // A single BYMONTHDAY sets a by-date monthly repeat, but it throws if an nth-weekday
            // repeat was already set.
            if (eventRecurrence.bymonthdayCount == 1) {
                if (out.monthlyRepeat == RecurrenceModel.MONTHLY_BY_NTH_DOW) {
                    throw new IllegalStateException("Can handle only by"
                            + " monthday or by nth day of week, not both");
                }

                out.monthlyByMonthDay = eventRecurrence.bymonthday[0];
                out.monthlyRepeat = RecurrenceModel.MONTHLY_BY_DATE;
            } else if (eventRecurrence.bymonthCount > 1) {
                throw new IllegalStateException("Can handle only one bymonthday");
            }
        }
    }
    /**
     * Accepts weeks 1 to 5 or -1, the last week; 0 and -2 return false.
     */
    public boolean isValidNthWeek(int nthWeek) {
        return (nthWeek > 0 && nthWeek <=5) || nthWeek == -1;
    }
    /**
     *
     * 转化规则RecurrenceModel到EventRecurrence
     *
     * @param in 输入
     * @param out 输出
     */
    public void buildRecurrence(RecurrenceModel in, EventRecurrence out) {
        // Callers must check reserved first, because a non-repeating model throws.
        if (in.reserved == 0) {
            throw new IllegalStateException("There's no recurrence");
        }

        // A frequency outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        out.freq = FREQ_VALUES[in.frequency];

        // Intervals of 1 or less are written as 0, so 1 gives 0 and 3 gives 3.
        if (in.interval <= 1) {
            // 默认值是0
            out.interval = 0;
        } else {
            out.interval = in.interval;
        }

        // 设置RRULE结束参数
        switch (in.end) {
            case RecurrenceModel.END_BY_DATE:
                if (in.endDate == null) {
                    throw new IllegalStateException("end = END_BY_DATE but endDate is null");
                }
                // The model's own endDate object is switched to UTC and normalized, and stays that
                // way after the call.
                in.endDate.switchTimezone(Time.TIMEZONE_UTC);
                in.endDate.normalize(false);

                out.until = in.endDate.format2445();
                out.count = 0;
                break;

            case RecurrenceModel.END_BY_COUNT:
                // The count must be positive, or an exception is thrown.
                out.count = in.endCount;
                out.until = null;
                if (out.count <= 0) {
                    throw new IllegalStateException("count is " + out.count);
                }
                break;

            default:
                out.count = 0;
                out.until = null;
                break;
        }

        // Set up defaults for repeating rules.
        out.bydayCount = 0;
        // Both counts are reset so that values from an earlier rule held in out do not leak into
        // this one.
        out.bymonthdayCount = 0;

        // 设置RRULE参数
        switch (in.frequency) {
            case RecurrenceModel.FREQ_WEEKLY:
                int count = 0;
                for (int i = 0; i < 7; i++) {
                    if (in.weeklyByDayOfWeek[i]) {
                        count++;
                    }
                }

                // Existing arrays are reused when they are large enough for the new count.
                if ((out.bydayCount < count) || (out.byday == null) || (out.bydayNum == null)) {
                    out.byday = new int[count];
                    out.bydayNum = new int[count];
                }

                out.bydayCount = count;
                // Fills from the end while walking indices 6 down to 0, so set indices 1 and 3
                // give byday[0] for 1 and byday[1] for 3. An nth value of 0 means every such
                // weekday.
                for (int i = 6, j = (count - 1); i >= 0; i--) {
                    if (in.weeklyByDayOfWeek[i]) {
                        out.bydayNum[j] = 0;
                        out.byday[j] = EventRecurrence.indexToDay(i);
                        j--;
                    }
                }
                break;

            case RecurrenceModel.FREQ_MONTHLY:
                // A by-date repeat with a month day of 0 or less writes no BYMONTHDAY.
                if (in.monthlyRepeat == RecurrenceModel.MONTHLY_BY_DATE) {
                    if (in.monthlyByMonthDay > 0) {
                        if (out.bymonthday == null || out.bymonthdayCount < 1) {
                            out.bymonthday = new int[1];
                        }
                        out.bymonthday[0] = in.monthlyByMonthDay;
                        out.bymonthdayCount = 1;
                    }
                } else if (in.monthlyRepeat == RecurrenceModel.MONTHLY_BY_NTH_DOW) {
                    // An nth week outside 1 to 5 and -1 throws before anything is written.
                    if (!isValidNthWeek(in.monthlyByNthDayOfWeek)) {
                        throw new IllegalStateException("month repeat by nth week"
                                + " but n is " + in.monthlyByNthDayOfWeek);
                    }

                    if (out.bydayCount < 1 || out.byday == null || out.bydayNum == null) {
                        out.byday = new int[1];
                        out.bydayNum = new int[1];
                    }
                    out.bydayCount = 1;
                    out.byday[0] = EventRecurrence.indexToDay(in.monthlyByDayOfWeek);
                    out.bydayNum[0] = in.monthlyByNthDayOfWeek;
                }
                break;
        }
        // The finished rule must pass isSupportedRecurrence, or an exception is thrown.
        if(!isSupportedRecurrence(out)){
            throw new IllegalStateException("UI generated recurrence that it can't handle." + " ER:" + out.toString() + " Model: " + in.toString());
        }
    }
    /**
     * Returns false for a frequency other than daily, weekly, monthly or yearly, for COUNT
     * together with UNTIL, and for more than one BYMONTHDAY. It also returns false for more than
     * one valid-nth BYDAY, for a valid-nth BYDAY on a non-monthly rule, and for a monthly rule
     * mixing BYDAY with BYMONTHDAY or having several BYDAY entries.
     */
    public boolean isSupportedRecurrence(EventRecurrence eventRecurrence) {
        boolean supported = true;
        switch (eventRecurrence.freq) {
            case EventRecurrence.DAILY:
            case EventRecurrence.WEEKLY:
            case EventRecurrence.MONTHLY:
            case EventRecurrence.YEARLY:
                if (eventRecurrence.count > 0 && !TextUtils.isEmpty(eventRecurrence.until)) {
                    supported = false;
                    break;
                }

                int n = 0;
                for (int i = 0; i < eventRecurrence.bydayCount; i++) {
                    if (isValidNthWeek(eventRecurrence.bydayNum[i])) {
                        n++;
                    }
                }

                // Weekly MO,WE with nth values of 0 gives n = 0 and passes, while weekly 1MO gives
                // n = 1 and fails.
                if (n > 1 || (n > 0 && eventRecurrence.freq != EventRecurrence.MONTHLY)) {
                    supported = false;
                    break;
                }

                if (eventRecurrence.bymonthdayCount > 1) {
                    supported = false;
                    break;
                }

                if (eventRecurrence.freq == EventRecurrence.MONTHLY) {
                    // monthly, so we can't have both bymonthdays and nth dow
                    if (eventRecurrence.bydayCount > 1 || (eventRecurrence.bydayCount > 0
                            && eventRecurrence.bymonthdayCount > 0)) {
                        supported = false;
                        break;
                    }
                }
                break;
            default:
                supported = false;
        }
        return supported;
    }
    /**
     * Inner class, so it reads and replaces the enclosing manager's alarmsByEventId.
     */
    public class CalendarObserver extends ContentObserver {
        private Context context = null;
        /**
         * Returning true lets the observer also receive notifications for changes it caused
         * itself.
         */
        @Override
        public boolean deliverSelfNotifications(){
            return true;
        }
        public CalendarObserver(Handler handler){
            super(handler);
            // The application context is kept, so the observer holds no reference to a
            // shorter-lived context.
            context=DarlingAlarmApp.getInstance().getApplicationContext();
        }

        /**
         * Acts only while Google calendar sync is on in AppSettings. Under observerLock it reloads
         * everything and refreshes when the sizes differ, when an event id is missing from the
         * cache, or when any group is not isSameAs its cached copy. Equal sizes with every new key
         * found mean the key sets match.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if(AppSettings.getInstance(DarlingAlarmApp.getInstance()).isSyncGoogleCalendar()){
                boolean mustRefresh = false;
                synchronized (observerLock){
                    Map<Long, AlarmGroupBean> eventsAlarms = loadAlarmsFromCalendar(context);
                    if (eventsAlarms.size() == alarmsByEventId.size()) {
                        for (Map.Entry<Long, AlarmGroupBean> item:eventsAlarms.entrySet()) {
                            long eventId = item.getKey();
                            AlarmGroupBean group = item.getValue();
                            AlarmGroupBean originGroup = alarmsByEventId.get(eventId);
                            if(originGroup==null){
                                mustRefresh = true;
                                break;
                            }else if(!group.isSameAs(originGroup)){
                                mustRefresh = true;
                                break;
                            }else{
                                mustRefresh = false;
                            }
                        }
                    }else{
                        mustRefresh = true;
                    }
                    if(mustRefresh){
                        LogUtils2.log("ZJM1","********************监听到URI的变化*********************:SelfChange="+selfChange+"*******uri = "+uri.toString()+"\n*********************存在数据改变，刷新***********************************");
                        // The cache is replaced before AlarmCache is changed, so later comparisons
                        // use the new load.
                        alarmsByEventId = eventsAlarms;
                        refreshAlarms(eventsAlarms);
                        // reloadAll runs later on the main thread, after refreshAlarms has changed
                        // AlarmCache's map.
                        DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                AlarmCache.getInstance().reloadAll();
                            }
                        });
                    }

                }
            }

        }
        /**
         * Every calendar-backed group is removed from AlarmCache's live map, and each of its
         * alarms is cancelled on the main thread. The given groups are then merged in through
         * mergeExtraAlarms. Keys are gathered first and removed after the loop.
         */
        private void refreshAlarms(Map<Long,AlarmGroupBean> groups){
            ConcurrentHashMap<Integer, AlarmGroupBean> alarms = AlarmCache.getInstance().getAlarmMap();
            List<Integer> ids = new ArrayList<Integer>();
            if(alarms!=null){
                for(Map.Entry<Integer,AlarmGroupBean> entry:alarms.entrySet()){
                    AlarmGroupBean groupBean = entry.getValue();
                    if(groupBean.hasBaseCalendarBean()){
                        for (final Alarm alarm:groupBean.alarms){
                             DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     alarm.cancelAlarm(context);
                                 }
                             });
                        }
                        ids.add(entry.getKey());
                    }
                }
                for(Integer id:ids){
                    alarms.remove(id);
                }
                AlarmCache.getInstance().mergeExtraAlarms(context,alarms,groups);
            }
        }
    }
    /**
     * Returns the URI unchanged, so every query and write covers all accounts whatever name and
     * type are passed.
     */
    Uri addAccountParams(Uri uri,String accountName,String accountType){
        return uri;
    }
    /**
     * May return null when permissions were missing at the last refreshCalendarAlarms.
     */
    public Map<Long, AlarmGroupBean> getAlarmMap(){
        return alarmsByEventId;
    }

    /**
     * 返回待合并的Event
     */
    public List<AlarmGroupBean> getPendingEvents() {
        // Copied under the lock so the caller can iterate without holding it. The order is
        // whatever order the HashMap gives.
        List<AlarmGroupBean> result = new ArrayList<>();
        synchronized (eventsLock){
            for(Map.Entry<Long,AlarmGroupBean> entry:pendingEvents.entrySet()){
                result.add(entry.getValue());
            }
        }
        return result;
    }
}
