/*
 * Base for fragments that show a list in a recycler view, along with an empty or no-network page
 * and a retry button. Subclasses supply the adapter, the layout manager and the loading logic.
 * onCreateView wires these into a view tree that is inflated once and then reused, starts a load
 * and shows the content state. The state views are looked up the first time showState runs, and
 * their retry button calls loadData again. While the fragment lives it listens to the alarm cache;
 * on event type 5 it updates on the main thread, but only for two particular subclasses.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.DataListener;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.adapter.SportsAdapter;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.goclockex.R;

import java.util.List;

public abstract class BaseThemeFragment extends Fragment implements DataListener {

    private String title = "";

    RecyclerView recyclerView = null;

    View rootView = null;

    SportsAdapter adapter = null;

    /**
     * These strings are read from the application's resources once, when the class is first
     * loaded. The application instance must already exist by then, and the text will not follow a
     * later locale change.
     */
    static final String sportsFootballTeam =DarlingAlarmApp.getInstance().getResources().getString(R.string.sports_football_team);

    static final String sportsRecommend = DarlingAlarmApp.getInstance().getResources().getString(R.string.sports_recommend);

    /**
     * This and the state views below stay null until the first showState call finds them in
     * rootView.
     */
    ImageView errorImage = null;

    View processLayout = null;

    TextView retryButton = null;

    TextView noMoreText = null;

    ViewGroup emptyLayout = null;

    public BaseThemeFragment(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view tree is inflated only on the first call and kept for later view recreations.
        // Inflating with a null parent means no layout params are taken from the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_theme_base, null);
            recyclerView = (RecyclerView) rootView
                    .findViewById(R.id.thme_base_recycle_view);
        }
        // A new adapter is created on every view creation, and loadData below fills it again.
        adapter = createAdapter();
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        processLayout = rootView.findViewById(R.id.process_layout);
        processLayout.setVisibility(View.GONE);
        loadData();
        // The content state is shown right away, before any load result arrives. The other states
        // need a later showState call.
        showState(1);
        // The listener is registered here and removed only in onDestroy, so updates keep arriving
        // while the view is detached.
        AlarmCache.getInstance().addListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlarmCache.getInstance().removeListener(this);
    }

    public abstract SportsAdapter createAdapter();

    public abstract void  loadData();

    public abstract RecyclerView.LayoutManager  createLayoutManager();

    public String getTitle() {
        return title;
    }

    /**
     * Updates the page for a state: 0 no network, 1 content, 2 empty.
     */
    void showState(int state){
        // getResources() throws while the fragment is not attached, so nothing is done without an
        // activity.
        if(getActivity()!=null) {

            LogUtils2.log("ThemeData", "网络界面的状态刷新=" + state);


            // errorImage marks whether the state views have been looked up, so this lookup runs
            // only once per root view.
            if (errorImage == null && rootView != null) {
                errorImage = (ImageView) rootView
                        .findViewById(R.id.theme_abnormal_Imageview);
                retryButton = (TextView) rootView.findViewById(R.id.theme_retry);
                emptyLayout = (ViewGroup) rootView.findViewById(R.id.theme_empty_layout);
                noMoreText = (TextView) rootView.findViewById(R.id.theme_no_more_resources);
                processLayout = rootView.findViewById(R.id.process_layout);
                processLayout.setVisibility(View.GONE);
                // Retry simply runs the subclass load again.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
            }

            // Every state change hides the progress layout first.
            if (processLayout != null) {
                processLayout.setVisibility(View.GONE);
            }
            // A state other than 0, 1 or 2 changes nothing beyond hiding the progress layout.
            switch (state) {
                case 0:
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        errorImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_nonetwork));
                        retryButton.setVisibility(View.GONE);
                        noMoreText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noMoreText.setVisibility(View.VISIBLE);
                        noMoreText.setText(getResources().getString(R.string.theme_no_netowork));
                    }
                    break;
                case 1:
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                        noMoreText.setVisibility(View.VISIBLE);
                        noMoreText.setText(getResources().getString(R.string.theme_no_more));
                        errorImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_empty_game));
                        recyclerView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }


    @Override
    public void onDataChanged(List list, final int eventType, final Object... args) {
        // Only event type 5 is handled. For the sports list, args[0] must then be the Integer
        // position of the changed item.
        if(eventType == 5){
            // Views may only be touched on the main thread, so the update is posted there.
            DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // The sports list redraws just the changed row, while the alarm list reloads
                    // all of its data. Other subclasses ignore the event.
                    if(adapter!=null && BaseThemeFragment.this instanceof SportsListFragment){
                        adapter.notifyItemChanged((Integer)args[0]);
                    }else if(BaseThemeFragment.this instanceof AlarmListFragment2){
                        loadData();
                    }
                }
            });
        }
    }
}
