/*
 * Keeps one process-wide, in-memory map of alarm groups keyed by integer ids handed out in load
 * order. The map is built lazily from the alarm repository and, when calendar sync is on in
 * settings, extended with calendar groups from AlarmCacheManager. Readers get copies through
 * getSortedAlarms, which can drop groups with no upcoming trigger and sort by next trigger time; a
 * second list holds only groups without a base calendar bean. Add, update and remove write alarms
 * to the store and the alarm schedule under one shared lock, edit both collections, then post a
 * refresh to the main thread with a change code (1 added, 2 removed, 3 changed, 4 reloaded).
 * Creating the singleton also registers a receiver, so a broadcast from broadcastAddAlarm becomes
 * an asynchronous addGroup.
 */
package com.evrotia.darlingclock.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AlarmCacheManager;
import com.evrotia.darlingclock.Manager.AlarmRepository;
import com.evrotia.darlingclock.Manager.AlarmScheduler;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.PushMessageManager;
import com.evrotia.darlingclock.Utils.BaseCache;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.bean.CalendarAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Des:内存缓存数据
 */
public class AlarmCache extends BaseCache {
    /**
     * Set once by registerReceiver2 from the constructor and registered on the application object,
     * not on any caller's Context.
     */
    private BroadcastReceiver receiver = null;

    /**
     * Static lock taken by getSortedAlarms, loadAll, addGroup, updateGroup and removeGroup around
     * every read and write of alarmMap and cachedList; nextId uses the instance monitor instead.
     */
    private static final Object LOCK = new Object();
    /**
     * Group id to group; null until the first buildCache, and replaced as a whole on every reload
     * rather than cleared.
     */
    private ConcurrentHashMap<Integer, AlarmGroupBean> alarmMap;
    /**
     * 记录当前已存在正在使用的最大id
     */
    private int idCounter = -1;

    /**
     * Only groups without a base calendar bean, handed out as-is by getNonRepeatAlarms; null means
     * it is rebuilt from alarmMap on the next request, otherwise add, update and remove edit it in
     * place.
     */
    private List<AlarmGroupBean> cachedList = null;
    /**
     * Registering here means the first getInstance call, wherever it happens, also starts
     * listening for add broadcasts.
     */
    private AlarmCache() {
        registerReceiver2();
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation
     * guarantees only one instance even with concurrent first calls.
     */
    private static class SingletonHolder{
        private static final AlarmCache INSTANCE = new AlarmCache();
    }

    public static AlarmCache getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public List<AlarmGroupBean> getSortedAlarms(final Context context, boolean isSort, final  boolean isCalendarOff) {
        synchronized (LOCK) {
            // Built lazily on first use; later calls reuse this map until loadAll replaces it.
            if (alarmMap == null) {
                alarmMap = buildCache(context);
            }
            final long start = System.currentTimeMillis();
            List<AlarmGroupBean> allGroup = new ArrayList<>();
            Iterator<Map.Entry<Integer, AlarmGroupBean>> iterator = alarmMap.entrySet().iterator();
            if (iterator == null) {
                allGroup = null;
            } else {
                // The try wraps the whole loop, so a failing copy() stops copying there and the
                // groups already copied are still returned.
                try {
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, AlarmGroupBean> entry = iterator.next();
                        // A copy, not the cached object, so sorting, filtering and callers' edits
                        // leave alarmMap untouched.
                        AlarmGroupBean clone = entry.getValue().copy();
                        allGroup.add(clone);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (!allGroup.isEmpty()) {
                    List<AlarmGroupBean> todoList = new ArrayList<>();
                    // Captured once so the filter and every comparator call measure trigger times
                    // against the same instant.
                    final long now = System.currentTimeMillis();
                    // Drops groups that have no next alarm or whose trigger time comes back
                    // negative; they are gathered first and removed after the loop, since removing
                    // inside a for-each over allGroup would throw ConcurrentModificationException.
                    if (isCalendarOff) {
                        for (AlarmGroupBean bean : allGroup) {
                            Alarm alarm = bean.getNextAlarm();
                            if (alarm == null || alarm.alarmBean.computeTriggerTime(now) < 0) {
                                todoList.add(bean);
                            }
                        }
                        allGroup.removeAll(todoList);
                    }
                    if (isSort) {
                        Collections.sort(allGroup, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compareBeans((AlarmGroupBean) lhs, (AlarmGroupBean) rhs);
                            }

                            // Earliest trigger first. Example: trigger times of now+60000 and
                            // now+5000 give 1, so the second group sorts ahead. A group with no
                            // next alarm compares greater than one that has one, so such groups go
                            // to the end, and two of them compare equal.
                            public int compareBeans(AlarmGroupBean lhs, AlarmGroupBean rhs) {
                                int result = 1;
                                Alarm left = lhs.getNextAlarm();
                                Alarm right = rhs.getNextAlarm();
                                if (left == null || right == null) {
                                    if (left == null && right == null) {
                                        result = 0;
                                    } else if (left != null || right == null) {
                                        result = -1;
                                    }
                                } else {
                                    long leftTime = left.alarmBean.computeTriggerTime(now);
                                    long rightTime = right.alarmBean.computeTriggerTime(now);
                                    if (leftTime > rightTime) {
                                        result = 1;
                                    } else if (leftTime < rightTime) {
                                        result = -1;
                                    } else {
                                        result = 0;
                                    }
                                }
                                return result;
                            }
                        });
                    }
                    // Elapsed time covers copying, filtering and sorting from start, and is logged
                    // only when there was at least one group.
                    long end = System.currentTimeMillis();
                    LogUtils2.log("ZJM1", "排序耗时=" + (end-start));
                }
            }
            return allGroup;
        }
    }

    /**
     * With async true the rebuild runs later on the task thread and this returns at once; readers
     * see the old map until loadAll takes the lock.
     */
    public void reload(final Context context, boolean async) {
        if (async) {
            DarlingAlarmApp.postToTaskThread(new Runnable() {
                @Override
                public void run() {
                    loadAll(context);
                }
            });
        } else {
            loadAll(context);
        }
    }

    /**
     * The whole rebuild runs under LOCK so no reader or edit sees a new map paired with the old
     * list.
     */
    private void loadAll(Context context) {
        synchronized (LOCK) {
            alarmMap = buildCache(context);
            // Clearing first is required: getNonRepeatAlarms returns the existing list when it is
            // non-null, so otherwise the list would keep the previous map's groups.
            cachedList = null;
            // alarmMap is non-null here and the flag is false, so this only rebuilds the list and
            // does not build the map a second time.
            cachedList = getNonRepeatAlarms(context, false);
            // Sends change code 4 with no list and no group, unlike the single-group codes used by
            // the notify helpers.
            reloadAll();
        }
    }

    /**
     * 根据数据源初始化缓存
     */
    private ConcurrentHashMap<Integer, AlarmGroupBean> buildCache(Context mContext) {
        // Ids restart from 0 on every build and follow load order: three stored groups get 0, 1
        // and 2, and calendar groups merged after them continue at 3. An id therefore only
        // identifies a group within one build.
        idCounter = -1;
        List<AlarmGroupBean> beans = AlarmRepository.getInstance().loadAllAlarms(mContext, true);
        ConcurrentHashMap<Integer, AlarmGroupBean> map = new ConcurrentHashMap<>();
        for (AlarmGroupBean bean : beans) {
            bean.setId(nextId());
            map.put(bean.getId(), bean);
        }

        // The setting is read through the application object, not the passed context; calendar
        // groups are only fetched and merged when sync is on.
        boolean isOn = AppSettings.getInstance(DarlingAlarmApp.getInstance()).isSyncGoogleCalendar();
        if (isOn) {
            // Refreshed first, then read, so the merge uses whatever this refresh produced.
            AlarmCacheManager.getInstance().refreshCalendarAlarms(mContext);
            Map<Long, AlarmGroupBean> extraAlarms = AlarmCacheManager.getInstance().getAlarmMap();
            if (extraAlarms != null) {
                mergeExtraAlarms(mContext, map, extraAlarms);
            }
        }
        return map;
    }

    /**
     * A true isIncludeRepeat forces alarmMap to be rebuilt from the store, while cachedList is
     * rebuilt only when it is null. Returns the shared list itself, not a copy; the method takes
     * no lock of its own, and loadAll calls it while holding LOCK.
     */
    public List<AlarmGroupBean> getNonRepeatAlarms(final Context context, boolean isIncludeRepeat) {
        if (alarmMap == null ||isIncludeRepeat) {
            alarmMap = buildCache(context);
        }
        List<AlarmGroupBean> result;
        if (cachedList == null) {
            cachedList = new ArrayList<>();
            Iterator<Map.Entry<Integer, AlarmGroupBean>> iterator = alarmMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, AlarmGroupBean> entry = iterator.next();
                AlarmGroupBean bean = entry.getValue();
                // Keeps only groups with no base calendar bean; calendar groups live in alarmMap
                // alone.
                if (!bean.hasBaseCalendarBean()) {
                    cachedList.add(bean);
                }
            }
            result = cachedList;
        } else {
            result = cachedList;
        }
        return result;
    }

    /**
     * 正常数据完全加载完成后，再加载日历返回的列表。
     */
    public void mergeExtraAlarms(final Context context, ConcurrentHashMap<Integer, AlarmGroupBean> map, Map<Long, AlarmGroupBean> extraAlarms) {
        // Fills the map passed in, not alarmMap, so buildCache can complete its local map before
        // returning it.
        Iterator<Map.Entry<Long, AlarmGroupBean>> iterator = extraAlarms.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<Long, AlarmGroupBean> entry = iterator.next();
            AlarmGroupBean bean = entry.getValue();
            // The calendar group's Long key is not reused; it gets the next integer id after the
            // stored groups.
            bean.setId(nextId());
            map.put(bean.getId(), bean);
            List<Alarm> alarms = bean.alarms;
            for (final Alarm alarm : alarms) {
                DarlingAlarmApp.getInstance();
                // Each alarm is scheduled in its own task posted to the main thread, and any
                // Throwable is swallowed there, so one alarm that fails to schedule does not stop
                // the others.
                DarlingAlarmApp.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            alarm.scheduleAlarm(context);
                        } catch (Throwable throwable) {
                        }
                    }
                });
            }
        }
    }

    /**
     * 使用ID自增，保证不会重复
     */
    public synchronized int nextId() {
        // Pre-increment: right after buildCache resets the counter to -1, the first call returns
        // 0. Synchronized on the instance, so two callers never get the same value even when only
        // one of them holds LOCK.
        return ++idCounter;
    }

    /**
     * Works on a copy, so the caller's object is not stored; only the assigned id is written back
     * to originBean. Returns false for a null context, a null copy, a non-calendar group without
     * alarms, or a calendar event insert that returns -1.
     */
    public boolean addGroup(AlarmGroupBean originBean, Context context) {
        if (context == null) {
            return false;
        }
        AlarmGroupBean bean;
        try {
            // If copying is unsupported, the caller's own object is stored instead, so later edits
            // by the caller change the cached group too.
            bean = originBean.copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            bean = originBean;
        }
        synchronized (LOCK) {
            if (bean == null) {
                return false;
            }
            if (!bean.hasBaseCalendarBean()) {
                List<Alarm> groupAlarms = bean.getAlarms();
                if (groupAlarms != null && !groupAlarms.isEmpty()) {
                    // Only a group still at -1 is stored and scheduled; a group that already has
                    // an id skips this block but still reaches the notify and returns true.
                    if (bean.getId() == -1) {
                        bean.setId(nextId());
                        for (Alarm alarm : groupAlarms) {
                            Alarm.insertAlarm(context.getContentResolver(), alarm);
                            // Every alarm is inserted, but only enabled ones get a scheduled
                            // trigger.
                            if (alarm.alarmBean.isEnable()) {
                                alarm.scheduleAlarm(context);
                            }
                        }
                        if (alarmMap != null) {
                            alarmMap.put(bean.getId(), bean);
                        }
                        if (cachedList != null) {
                            cachedList.add(bean);
                        }
                        // Writes the new id back so the caller can pass the same object to
                        // updateGroup or removeGroup, which both look groups up by id.
                        originBean.setId(bean.getId());
                    }
                } else {
                    return false;
                }
            } else {
                long eventId = 0L;
                AlarmCacheManager manager = AlarmCacheManager.getInstance();
                // An event id of -1 marks a failed insert; the group is then not cached and false
                // is returned.
                eventId = manager.insertEvent(context, bean.getBaseCalendarBean());
                if (eventId != -1) {
                    List<Alarm> alarms = bean.alarms;
                    for (Alarm alarm : alarms) {
                        ((CalendarAlarm) alarm.alarmBean).setEventId(eventId);
                    }
                    bean.getBaseCalendarBean().setEventId(eventId);
                    // Unlike the non-calendar path, a calendar group that already has an id is
                    // still stored under that id.
                    if (bean.getId() == -1) {
                        bean.setId(nextId());
                    }
                    // Calendar groups go into alarmMap only; cachedList never holds them.
                    if (alarmMap != null) {
                        alarmMap.put(bean.getId(), bean);
                    }
                    
                    // Runs after the new event id has been set on each alarm and on the base
                    // calendar bean.
                    manager.reinsertAlarms(context, bean);
                    originBean.setId(bean.getId());
                } else {
                    return false;
                }
            }
            // Reached by both paths only after a successful add.
            AppSettings.getInstance(context).setNeedFirstAddTip(false);
            notifyAdded(context, bean);
            return true;
        }
    }

    public void addGroupAsync(final AlarmGroupBean bean, final Context context) {
        DarlingAlarmApp.postToTaskThread(new Runnable() {
            @Override
            public void run() {
                // Groups with neither alarms nor a base calendar bean are skipped silently;
                // addGroup's result is not reported back from the task thread.
                if (bean.alarms.size() > 0 || bean.hasBaseCalendarBean()) {
                    addGroup(bean, context);
                }
            }
        });
    }

    /**
     * getSortedAlarms in the posted task takes LOCK, so the main thread waits until the editing
     * thread leaves its synchronized block.
     */
    private void notifyAdded(final Context context, final AlarmGroupBean bean) {
        DarlingAlarmApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Listeners get a filtered, sorted copy, the same view as the other notify
                // helpers; code 1 marks an add.
                List<AlarmGroupBean> beans = getSortedAlarms(context, true, true);
                notifyDataChanged(beans, 1, bean);
                //若修改的是起床或睡眠组则重新设置睡觉提醒
                refreshSleepReminderIfNeeded(bean);
            }
        });
    }

    /**
     * Looks only at the group's next alarm: the sleep reminder is refreshed when that alarm's type
     * is WAKEUP or SLEEP, and left alone when there is none.
     */
    private void refreshSleepReminderIfNeeded(AlarmGroupBean bean) {
        if (bean.getNextAlarm() != null &&
                (bean.getNextAlarm().alarmBean.getAlarmType() == AlarmType.WAKEUP ||
                        bean.getNextAlarm().alarmBean.getAlarmType() == AlarmType.SLEEP)) {
            //需要刷新
            AlarmScheduler.getInstance(DarlingAlarmApp.getInstance()).refreshSleepReminder();
        }
    }

    /**
     * Matches on both id and bean type, scanning the whole list without stopping, so with
     * duplicates the last match wins; -1 means no match.
     */
    public static int indexOfGroup(AlarmGroupBean bean, List<AlarmGroupBean> list) {
        int index = -1;
        for (int i = 0, count = list.size(); i < count; i++) {
            AlarmGroupBean b = list.get(i);
            if (b.getId() == bean.getId() && b.getBeanType() == bean.getBeanType()) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Needs an id other than -1 that is already in alarmMap; any other group returns false with no
     * changes. Non-calendar groups are replaced by removing the old alarms and inserting the new
     * ones; calendar groups are compared by toString and rebuilt through AlarmCacheManager only
     * when that text differs.
     */
    public boolean updateGroup(AlarmGroupBean originBean, Context context, boolean isNotify) {
        boolean result;
        if (context == null) {
            return false;
        }
        AlarmGroupBean bean = originBean;
        try {
            bean = originBean.copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        synchronized (LOCK) {
            if (bean != null && bean.getId() != -1 && alarmMap.containsKey(bean.getId())) {
                AlarmGroupBean oldBean = alarmMap.get(bean.getId());
                if (!oldBean.hasBaseCalendarBean()) { //非日历类型
                    List<Alarm> normalAlarms = oldBean.getAlarms();
                    // Old alarms come from the cached group, which holds the stored ids, and are
                    // removed before the replacements are inserted.
                    for (Alarm alarm : normalAlarms) {
                        alarm.removeAlarm(context);
                    }
                    List<Alarm> newBeans = bean.getAlarms();
                    if (newBeans != null && !newBeans.isEmpty()) {
                        for (Alarm alarm : newBeans) {
                            // The old rows are deleted on another thread, so a new row must not
                            // take an old row's id.
                            alarm.alarmBean.setId(-1L);
                            Alarm.insertAlarm(context.getContentResolver(), alarm);
                            if (alarm.alarmBean.isEnable()) {
                                alarm.scheduleAlarm(context);
                            }
                        }
                        // replace only swaps a value for an existing key, which the check above
                        // has confirmed.
                        alarmMap.replace(bean.getId(), bean);
                        if (cachedList != null) {
                            AlarmGroupBean target = null;
                            for (AlarmGroupBean oBean : cachedList) {
                                if (oBean.getId() == bean.getId()) {
                                    target = oBean;
                                    break;
                                }
                            }
                            if (target != null) {
                                cachedList.remove(target);
                            }
                            // The new group is appended, so an updated group moves to the end of
                            // cachedList.
                            cachedList.add(bean);
                        }
                        if (isNotify) {
                            notifyChanged(context, bean);
                        }
                        result = true;
                    } else {
                        // A group updated to no alarms is dropped from alarmMap after its old
                        // alarms were already removed, and false is returned without notifying.
                        alarmMap.remove(bean.getId());
                        result = false;
                    }
                } else {
                    LogUtils2.log("ZJM1", "bean = " + bean.toString() + "oldBean= " + oldBean.toString());
                    // Equal toString text counts as no change: nothing is cancelled, written or
                    // notified, and true is returned.
                    if (bean.toString().equals(oldBean.toString())) {
                        result = true;
                    } else {
                        List<Alarm> oldGroup = oldBean.alarms;
                        for (Alarm alarm : oldGroup) {
                            alarm.cancelAlarm(context);
                        }
                        LogUtils2.dumpTable(AlarmInstance.CONTENT_URI, context.getContentResolver());
                        // Old reminder rows are selected by the old event id as a raw selection
                        // string, for example event_id=42.
                        String selection = "event_id=" + oldBean.getBaseCalendarBean().getEventId();
                        AlarmCacheManager.getInstance().deleteReminders(context, selection);
                        AlarmCacheManager.getInstance().updateEvent(context, bean.getBaseCalendarBean());
                        alarmMap.replace(bean.getId(), bean);
                        AlarmCacheManager.getInstance().reinsertAlarms(context, bean);
                        // Calendar edits notify whatever isNotify says.
                        notifyChanged(context, bean);
                        result = true;
                    }
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    public void updateGroupAsync(final AlarmGroupBean newBean, final Context context, final boolean isNotify) {
        DarlingAlarmApp.postToTaskThread(new Runnable() {
            @Override
            public void run() {
                // Same guard as addGroupAsync: groups with no alarms and no base calendar bean are
                // not updated.
                if (newBean.alarms.size() > 0 || newBean.hasBaseCalendarBean()) {
                    LogUtils2.log("ZJM1", "bean = " + newBean.toString());
                    updateGroup(newBean, context, isNotify);
                }
            }
        });
    }

    /**
     * Same main-thread refresh as notifyAdded, with code 3 marking a change.
     */
    private void notifyChanged(final Context context, final AlarmGroupBean bean) {
        DarlingAlarmApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                List<AlarmGroupBean> list = getSortedAlarms(context, true, true);
                notifyDataChanged(list, 3, bean);
                //若修改的是起床或睡眠组则重新设置睡觉提醒
                refreshSleepReminderIfNeeded(bean);
            }
        });
    }

    public void removeGroupAsync(final AlarmGroupBean bean, final Context context) {
        DarlingAlarmApp.postToTaskThread(new Runnable() {
            @Override
            public void run() {
                removeGroup(bean, context);
            }
        });
    }

    /**
     * Returns true only when the group's id is in alarmMap and the group was removed; a
     * non-calendar group passed in with no alarms returns false before anything is removed.
     */
    public boolean removeGroup(AlarmGroupBean bean, Context context) {
        if (context == null) {
            return false;
        }
        synchronized (LOCK) {
            if (bean != null && bean.getId() != -1 && alarmMap.containsKey(bean.getId())) {
                AlarmGroupBean target = null;
                if (!bean.hasBaseCalendarBean()) { //非日历
                    if (bean.getAlarms() == null || bean.getAlarms().isEmpty()) {
                        return false;
                    }
                    // The cached group holds the stored ids; a caller's own group that it gave
                    // to addGroup still has -1 in its alarms.
                    List<Alarm> alarms = alarmMap.get(bean.getId()).getAlarms();
                    for (Alarm alarm : alarms) {
                        alarm.removeAlarm(context);
                    }
                    alarmMap.remove(bean.getId());
                    if (cachedList != null) {
                        for (AlarmGroupBean oBean : cachedList) {
                            if (oBean.getId() == bean.getId()) {
                                target = oBean;
                                break;
                            }
                        }
                        if (target != null) {
                            cachedList.remove(target);
                        }
                    }
                } else {
                    // Here the caller's alarms are cancelled, not the cached group's, before the
                    // manager removes the group's reminders.
                    List<Alarm> oldGroup = bean.alarms;
                    for (Alarm alarm : oldGroup) {
                        alarm.cancelAlarm(context);
                    }
                    alarmMap.remove(bean.getId());
                    AlarmCacheManager.getInstance().removeReminder(context, bean, -1);
                }
                // Passes the removed group along with code 2, after it has already left alarmMap.
                notifyRemoved(context, bean);
                return true;
            }
        }
        return false;
    }

    private void notifyRemoved(final Context context, final AlarmGroupBean bean) {
        DarlingAlarmApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                List<AlarmGroupBean> list = getSortedAlarms(context, true, true);
                notifyDataChanged(list, 2, bean);
                //若修改的是起床或睡眠组则重新设置睡觉提醒
                refreshSleepReminderIfNeeded(bean);
            }
        });
    }

    public void reloadAll() {
        notifyDataChanged(null, 4, null);
    }

    /**
     * Listens only for the add action on the application object; on Android 13 and later it is
     * registered as not exported, so only broadcasts from this app reach it, and broadcastAddAlarm
     * targets this package explicitly.
     */
    private void registerReceiver2() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                //收到添加闹钟的广播时，根据参数构建闹钟组并添加
                if (intent.getAction().equals("alarm_add_data_notify")) {
                    String[] params = intent.getStringArrayExtra("alarm_add_params");
                    // PushMessageManager turns the string array into a group, which is then added
                    // on the task thread rather than in onReceive.
                    AlarmGroupBean cloudAlarm = PushMessageManager.getInstance().buildAlarmBean(context, params);
                    AlarmCache.getInstance().addGroupAsync(cloudAlarm, context);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("alarm_add_data_notify");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            DarlingAlarmApp.getInstance().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            DarlingAlarmApp.getInstance().registerReceiver(receiver, filter);
        }
    }

    /**
     * Returns the live map, not a copy; it is null before the first build and a different object
     * after each reload.
     */
    public ConcurrentHashMap<Integer, AlarmGroupBean> getAlarmMap() {
        return alarmMap;
    }
    /**
     * Only handled if the singleton already exists, since its constructor is what registers the
     * receiver.
     */
    public static void broadcastAddAlarm(String[] param) {
        Intent intent = new Intent("alarm_add_data_notify");
        intent.putExtra("alarm_add_params", param);
        intent.setPackage(DarlingAlarmApp.getInstance().getPackageName());
        DarlingAlarmApp.getInstance().sendBroadcast(intent);
    }
}
