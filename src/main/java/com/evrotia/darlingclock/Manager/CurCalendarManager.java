/*
 * Holds the day the calendar is focused on, the month grid around it and the alarm groups for that
 * day, and notifies registered listeners when these change. The singleton builds its grid at
 * creation, then loads events and alarms on worker threads and posts the results back to the main
 * thread. That work re-runs when setCurCalendar changes the day or is forced, when the event bus
 * sends certain message ids, when the locale changes and when the alarm cache reports new data.
 * Every listener callback except onDateChanged is posted to the main thread, and each
 * onBeforeChange round is posted just before an onAfterChange round.
 */
package com.evrotia.darlingclock.Manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.DataListener;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.MonthGrid;
import com.evrotia.darlingclock.event.AlarmEventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CurCalendarManager implements DataListener, AlarmEventBus.MessageListener {

    private Calendar               today;
    private Calendar               curCalendar;
    private List<AlarmGroupBean>   alarms;
    private List<CalendarChangeListener> listeners;
    private Context                context;
    private MonthGrid              dayInfo;
    private long                   handlerId;
    private LocaleChangeReceiver   localeReceiver;
    /**
     * Incremented at the start of each loadAlarms; a result is applied only if no newer load began
     * meanwhile.
     */
    private int                    loadSeq;

    /**
     * The grid is built synchronously, so getDayInfo returns a grid before either background load
     * has finished.
     */
    private CurCalendarManager() {
        today = Calendar.getInstance();
        curCalendar = Calendar.getInstance();
        listeners = new ArrayList<>();
        context = DarlingAlarmApp.getInstance().getApplicationContext();

        dayInfo = new MonthGrid();
        dayInfo.buildGrid(curCalendar);
        refreshAsync();
        loadAlarms();

        handlerId = AlarmEventBus.getInstance().getHandlerId();
        AlarmEventBus.getInstance().register(this);

        localeReceiver = new LocaleChangeReceiver();
        context.registerReceiver(localeReceiver,
                new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        AlarmCache.getInstance().addListener(this);
    }

    /**
     * Events are refreshed off the main thread; once that completes, listeners get the before and
     * after callbacks so they can redraw with the new events.
     */
    private void refreshAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                dayInfo.refreshEvents(false);
                DarlingAlarmApp.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyBeforeChange();
                        notifyAfterChange();
                    }
                });
            }
        }).start();
    }

    /**
     * The calendar is cloned so that later setCurCalendar calls cannot change the day this load
     * targets. Example: loads with seq 1 and 2 start; if load 1 finishes last, its check finds
     * loadSeq at 2 and drops the result, so a slower, older load cannot overwrite a newer one.
     */
    private void loadAlarms() {
        final Calendar cal = (Calendar) curCalendar.clone();
        final int seq = ++loadSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the day captured when the load started, and reads dayInfo.events from a
                // worker thread, so it uses whatever value that holds when the thread runs.
                List<AlarmGroupBean> datas = AlarmCacheManager.getInstance().filterAlarmsForDate(cal,
                        dayInfo.events);
                // When no alarms match and the calendar sync setting is on, a group from
                // createTypeFour is added before filtering.
                if (datas.size() == 0
                        && AppSettings.getInstance(DarlingAlarmApp.getInstance())
                        .isSyncGoogleCalendar()) {
                    datas.add(AlarmGroupBean.createTypeFour());
                }
                final List<AlarmGroupBean> finalData = filterAlarms(datas);
                DarlingAlarmApp.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (seq != loadSeq) {
                            return;
                        }
                        alarms = finalData;
                        notifyLoaded();
                    }
                });
            }
        }).start();
    }

    public static CurCalendarManager getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean onMessage(Object from, int id, int arg1, Object... datas) {
        boolean result = false;
        switch (id) {
            case 1:
                // 消息1只在跨天时刷新
                if (!AlarmUtils.isSameDay(today, Calendar.getInstance())) {
                    break;
                }
                return result;
            case 2:
            case 3:
            case 5:
                break;
            default:
                return result;
        }
        refreshToday(true);
        return true;
    }

    @Override
    public long getMessageHandlerId() {
        return handlerId;
    }

    @Override
    public long getMessageGroupId() {
        return 1L;
    }

    @Override
    public void onDataChanged(List list, int id, Object... datas) {
        long time = System.currentTimeMillis();
        setCurCalendar(curCalendar, true);
        LogUtils2.debug("CurCalendarManager", "OnDataChanged耗时=" + (System.currentTimeMillis() - time));
    }

    private static class InstanceHolder {
        private static final CurCalendarManager instance = new CurCalendarManager();
    }

    public MonthGrid getDayInfo() {
        return dayInfo;
    }

    public void addListener(CalendarChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CalendarChangeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Unlike the private notify methods, this calls listeners directly on the calling thread.
     */
    public void notifyDateChanged(Calendar cal) {
        for (CalendarChangeListener listener : listeners) {
            listener.onDateChanged(cal);
        }
    }

    /**
     * With force false, nothing happens if cal is the same day as the current one. cal is cloned,
     * so the caller's later edits don't move the focus. Events reload only when forced or when the
     * previous epoch day lies outside the range from dayInfo.firstDayOffset to dayInfo.lastDay.
     * Alarms reload on every change.
     */
    public void setCurCalendar(Calendar cal, boolean force) {
        if (!AlarmUtils.isSameDay(curCalendar, cal) || force) {
            int lastDay = AlarmUtils.getEpochDay(curCalendar);
            curCalendar = (Calendar) cal.clone();
            dayInfo.buildGrid(curCalendar);
            notifyBeforeChange();
            notifyAfterChange();

            if (force || lastDay < dayInfo.firstDayOffset || lastDay > dayInfo.lastDay) {
                refreshAsync();
            }
            loadAlarms();
        }
    }

    /**
     * Passes the shared today object, which setCurCalendar clones before keeping it.
     */
    public void checkDayChanged() {
        if (!AlarmUtils.isSameDay(today, curCalendar)) {
            setCurCalendar(today, false);
        }
    }

    /**
     * When the date has rolled over, today is reset and listeners get onDayChanged first.
     * forceRefreshCur also moves the focus to now. Either way, the focused day is rebuilt and
     * reloaded.
     */
    public void refreshToday(boolean forceRefreshCur) {
        if (!AlarmUtils.isSameDay(today, Calendar.getInstance())) {
            today = Calendar.getInstance();
            notifyDayChanged();
        }

        if (forceRefreshCur) {
            curCalendar = Calendar.getInstance();
        }

        setCurCalendar(curCalendar, true);
    }

    public List<AlarmGroupBean> getAlarms() {
        return alarms;
    }

    public Calendar getCurCalendar() {
        return curCalendar;
    }

    public Calendar getToday() {
        return today;
    }

    /**
     * Mutates and returns the list it is given, and null stays null. Type five or three groups and
     * beanType 7 groups are dropped. A cached ad whose picture is loaded goes in at index 1, or at
     * 0 when the list is empty: with sizes 0, 1 and 3 the index is 0, 1 and 1. One createTypeSeven
     * group is then appended last, and since older type 7 beans were removed, only that one
     * remains.
     */
    private List<AlarmGroupBean> filterAlarms(List<AlarmGroupBean> list) {
        if (list != null) {
            List<AlarmGroupBean> remove = new ArrayList<>();
            for (AlarmGroupBean bean : list) {
                if (bean.isTypeFiveOrThree() || bean.getBeanType() == 7) {
                    remove.add(bean);
                }
            }
            list.removeAll(remove);

            AdCacheItem mGiftAd = AdManager2.getInstance().getAd(4048);
            if (mGiftAd != null && mGiftAd.isPicComplete()) {
                list.add(list.size() > 1 ? 1 : list.size(),
                        AlarmGroupBean.createWithAdInfo(mGiftAd));
            }

            list.add(AlarmGroupBean.createTypeSeven());
        }
        return list;
    }

    public interface CalendarChangeListener {

        void onLoaded();

        void onDateChanged(Calendar cal);

        void onAfterChange();

        void onBeforeChange();

        void onDayChanged();
    }

    /**
     * A locale change refreshes the data without moving the focused day.
     */
    private class LocaleChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                refreshToday(false);
            }
        }
    }

    private void notifyLoaded() {
        for (final CalendarChangeListener listener : listeners) {
            DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLoaded();
                }
            });
        }
    }

    private void notifyBeforeChange() {
        for (final CalendarChangeListener listener : listeners) {
            DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onBeforeChange();
                }
            });
        }
    }

    private void notifyAfterChange() {
        for (final CalendarChangeListener listener : listeners) {
            DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAfterChange();
                }
            });
        }
    }

    private void notifyDayChanged() {
        for (final CalendarChangeListener listener : listeners) {
            DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onDayChanged();
                }
            });
        }
    }
}
