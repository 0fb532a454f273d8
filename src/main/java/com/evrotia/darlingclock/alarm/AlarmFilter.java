/*
 * Loads the main page's alarm groups off the main thread: loadInBackground takes the sorted groups
 * from AlarmCache and passes them through filterAlarms. The last result is kept so that a
 * restarted loader hands it back at once, and a new load runs only when the content was marked
 * changed or nothing is kept yet. A reset drops the kept result.
 */
package com.evrotia.darlingclock.alarm;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.bean.AlarmGroupBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页闹钟列表的 Loader：从 AlarmCache 取出排好序的闹钟组，再用 filterAlarms 过滤。
 */
public class AlarmFilter extends AsyncTaskLoader<List<AlarmGroupBean>> {

    private List<AlarmGroupBean> alarms;

    public AlarmFilter(Context context) {
        super(context);
    }

    @Override
    public List<AlarmGroupBean> loadInBackground() {
        List<AlarmGroupBean> sorted = AlarmCache.getInstance().getSortedAlarms(getContext(), true, true);
        return filterAlarms(sorted, getContext());
    }

    @Override
    public void deliverResult(List<AlarmGroupBean> data) {
        // Kept even while the loader is stopped, so the next onStartLoading can deliver it without
        // loading again.
        alarms = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (alarms != null) {
            deliverResult(alarms);
        }
        // takeContentChanged also clears the changed flag, so one content change leads to one
        // reload.
        if (takeContentChanged() || alarms == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancels any running load and forgets the result, so the next start loads afresh.
        super.onReset();
        onStopLoading();
        alarms = null;
    }

    /**
     * The groups the main list shows: the list rows only (no ad, header or placeholder rows),
     * and the calendar events only while calendar sync is on. A null list gives an empty one.
     */
    public static List<AlarmGroupBean> filterAlarms(List<AlarmGroupBean> list, Context context) {
        List<AlarmGroupBean> result = new ArrayList<AlarmGroupBean>();
        if (list == null) {
            return result;
        }
        boolean syncCalendar = AppSettings.getInstance(context).isSyncGoogleCalendar();
        // The order of the sorted input is kept; for example, with calendar sync off a group
        // holding a calendar event is dropped, while the alarm groups around it stay in place.
        for (AlarmGroupBean group : list) {
            if (group == null || group.isTypeFiveOrThree() || group.isTypeFour()
                    || group.isTypeSix() || group.getBeanType() == 7) {
                continue;
            }
            if (group.hasBaseCalendarBean() && !syncCalendar) {
                continue;
            }
            result.add(group);
        }
        return result;
    }
}
