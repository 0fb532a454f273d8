/*
 * Shows sports teams in a three-column staggered grid under the sportsFootballTeam theme. loadData
 * asks AlarmLoader for the host activity's sports type and writes each returned team into the
 * adapter's items, keyed by position. It then refreshes the list on the main thread and posts a
 * load state to showState: 1 after a successful load, 0 after a failure.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.activity.AlarmSportsManagerActivity;
import com.evrotia.darlingclock.adapter.SportsAdapter;
import com.evrotia.darlingclock.schedule.AlarmLoader;
import com.evrotia.darlingclock.schedule.entry.AlarmItem;
import com.evrotia.darlingclock.schedule.entry.AlarmGroup;

import java.util.List;

public class SportsListFragment extends BaseThemeFragment {

    public SportsListFragment() {
        super(BaseThemeFragment.sportsFootballTeam);
    }

    @Override
    public SportsAdapter createAdapter() {
        return new SportsAdapter();
    }

    /**
     * Redraws the list on the main thread, posting the redraw when called from another thread;
     * does nothing before the adapter exists.
     */
    public void refreshData() {
        if (adapter == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DarlingAlarmApp.getInstance().postToMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    StaggeredGridLayoutManager layoutManager = null;

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Created on the first call and reused, so every call returns the same manager.
        if (layoutManager == null) {
            layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        }
        return layoutManager;
    }

    @Override
    public void loadData() {
        // The host activity must be an AlarmSportsManagerActivity, since the sports type is read
        // through a cast.
        new AlarmLoader().load(((AlarmSportsManagerActivity) getActivity()).getSportsType(), true, new AlarmLoader.TeamLoadListener() {

            @Override
            public void onLoaded(List<AlarmItem> list, List<AlarmGroup> teams) {
                int index = 0;
                // Teams are stored under keys 0, 1, 2 and so on, in the order AlarmLoader returned
                // them.
                for (AlarmGroup team : teams) {
                    adapter.getItems().put(index, team);
                    index++;
                }
                refreshData();
                postLoadState(1);
            }

            @Override
            public void onLoadFailed() {
                postLoadState(0);
            }
        });
    }

    private void postLoadState(int state) {
        // Copied into a final local so the anonymous Runnable can read it; showState then runs on
        // the main thread.
        final int finalState = state;
        DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                showState(finalState);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
    }

}
