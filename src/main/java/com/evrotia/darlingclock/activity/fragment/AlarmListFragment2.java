/*
 * Shows upcoming alarms in a single-column list. loadData fills the adapter's item map from
 * AlarmLoader while holding a lock on that map, reorders the alarms with a pairwise swap pass, and
 * keeps only those still in the future. It then calls refreshList and posts the empty or filled
 * state to the main thread. The adapter must already exist when loadData runs, because that method
 * uses it without a null check.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.activity.AlarmSportsManagerActivity;
import com.evrotia.darlingclock.adapter.SportsAdapter;
import com.evrotia.darlingclock.schedule.AlarmLoader;
import com.evrotia.darlingclock.schedule.entry.AlarmItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmListFragment2 extends BaseThemeFragment {


    public AlarmListFragment2() {
        super(sportsRecommend);
    }

    @Override
    public SportsAdapter createAdapter() {
        return new SportsAdapter();
    }

    /**
     * notifyDataSetChanged must run on the main thread, so a call from any other thread is posted
     * there, while a call already on the main thread runs directly. Nothing happens before the
     * adapter exists.
     */
    public void refreshList() {
        if (adapter != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void loadData() {
        // Other code that synchronizes on the same item collection cannot see it between the clear
        // and the refill.
        synchronized (adapter.getItems()) {
            List<AlarmItem> alarms;
            adapter.getItems().clear();
            alarms = new AlarmLoader().loadAlarms(((AlarmSportsManagerActivity) getActivity()).getAlarmContext(), true);
            List<AlarmItem> sorted = new ArrayList<AlarmItem>();
            if (alarms.size() > 0) {
                AlarmItem[] sortedArray = new AlarmItem[alarms.size()];
                sortedArray = alarms.toArray(sortedArray);
                long time = Calendar.getInstance().getTimeInMillis();
                // For each slot i, every later candidate j is compared with whatever currently
                // sits in slot i. The two are swapped when AlarmUtils.isMovingTowardTarget(time at
                // i, time at j, now) is true, so slot i keeps the last winner of that scan.
                // Because j starts at i, the first comparison is an item with itself, and a swap
                // there changes nothing.
                for (int i = 0; i < alarms.size(); i++) {
                    for (int j = i; j < alarms.size(); j++) {
                        if (AlarmUtils.isMovingTowardTarget(sortedArray[i].getTime(),
                                sortedArray[j].getTime(), time)) {
                            AlarmItem t = sortedArray[i];
                            sortedArray[i] = sortedArray[j];
                            sortedArray[j] = t;
                        }
                    }
                }
                for (int i = 0; i < alarms.size(); i++) {
                    sorted.add(sortedArray[i]);
                }
            }
            // Keys stay dense because i only advances for kept alarms. With sorted alarms A
            // (future), B (past) and C (future), the map ends up holding 0→A and 1→C.
            int i = 0;
            for (AlarmItem alarm : sorted) {
                // An alarm is dropped unless its calendar is strictly after the current moment,
                // and each comparison takes a fresh Calendar.
                if (alarm.getCalendar().after(Calendar.getInstance())) {
                    adapter.getItems().put(i, alarm);
                    i++;
                }
            }
        }
        refreshList();
        // State 2 is posted for an empty result and state 1 otherwise. This size check runs after
        // the synchronized block has ended.
        if (adapter.getItems().size() == 0) {
            updateState(2);
        } else {
            updateState(1);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // The manager is created once and cached, so every call returns the same single-column
        // vertical layout.
        if(layoutManager == null)
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        return layoutManager;
    }
    StaggeredGridLayoutManager layoutManager = null;


    /**
     * The state is always posted, even from the main thread, so showState runs on a later turn of
     * the main loop.
     */
    private void updateState(final int state) {
        DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {

            @Override
            public void run() {
                showState(state);
            }

        });
    }
}
