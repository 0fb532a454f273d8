/*
 * Base for shop tabs that show a RecyclerView. onCreateView inflates the shared layout once and
 * reuses it, but on every call asks the subclass for a new adapter and layout manager and attaches
 * them to the recycler. Subclasses supply those two plus refreshThemes, and the title is fixed at
 * construction.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ThemeBaseFragment extends Fragment {

    /**
     * Read from app resources once, when the class loads, so the DarlingAlarmApp instance must
     * exist by then. themesTitle and themesLabel read the same resource, as do netRingtoneTitle
     * and netRingtoneLabel.
     */
    public static final String themesTitle = DarlingAlarmApp.getInstance().getResources().getString(R.string.themes);
    public static final String netRingtoneTitle = DarlingAlarmApp.getInstance().getResources().getString(R.string.net_ringtone_title);
    public static final String themesLabel = DarlingAlarmApp.getInstance().getResources().getString(R.string.themes);
    public static final String netRingtoneLabel = DarlingAlarmApp.getInstance().getResources().getString(R.string.net_ringtone_title);
    public static final String mineRingtoneTitle = DarlingAlarmApp.getInstance().getResources().getString(R.string.ringtone_mine);
    private String title = "";

    RecyclerView recyclerView = null;
    View rootView = null;

    ThemeBaseAdapter adapter = null;

    public ThemeBaseFragment(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view tree is kept across calls, and the recycler is looked up only when it is first
        // inflated.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_theme_base, null);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.thme_base_recycle_view);
        }
        // A new adapter replaces the old one each time, so per-adapter state does not survive view
        // re-creation.
        adapter = createAdapter();
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        return rootView;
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
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Default back handling simply finishes the hosting activity, if attached.
     */
    public void finishActivity() {
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    public String getTitle() {
        return title;
    }

    public abstract RecyclerView.LayoutManager createLayoutManager();

    public abstract void refreshThemes();

    public abstract ThemeBaseAdapter createAdapter();


    /**
     * Carries a mutable map from Integer keys to ItemData, returned directly to callers.
     */
    public static abstract class ThemeBaseAdapter extends RecyclerView.Adapter {
        private Map<Integer, ItemData> itemMap = new HashMap<>();

        public Map<Integer, ItemData> getItemMap() {
            return itemMap;
        }


    }

    /**
     * Holds a view type, a payload and a children list; the list is returned live and has no
     * setter.
     */
    static class ItemData {
        private int viewType;
        private Object payload;
        private List<Object> children = new ArrayList<>();

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public Object getPayload() {
            return payload;
        }

        public List<Object> getChildren() {
            return children;
        }

        public void setPayload(Object payload) {
            this.payload = payload;
        }
    }
}
