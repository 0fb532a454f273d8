/*
 * Shows themes from ThemeShopManager, with built-in ringtones appended by AlarmUtils, in a
 * single-column list that is rebuilt on every onResume. refreshThemes runs on the calling thread
 * and retries a reload once when the cached list is empty. It then calls postState to switch
 * between the list and an empty view. showState looks up its status views on first use and hides
 * the progress view in every state.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.theme.ThemeInfo2;
import com.evrotia.darlingclock.theme.ThemeShopManager;
import com.evrotia.goclockex.R;

import java.util.List;

public class ThemeListFragment extends ThemeBaseFragment {
    ImageView abnormalImage = null;
    View processLayout = null;
    TextView retryView = null;
    TextView noMoreText = null;
    ViewGroup emptyLayout = null;
    /**
     * Created on first request and then reused, so every call returns the same one-column manager.
     */
    private StaggeredGridLayoutManager layoutManager = null;

    public ThemeListFragment() {
        super(netRingtoneLabel);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        }
        return layoutManager;
    }

    @Override
    public void refreshThemes() {
        List<ThemeInfo2> themeList = ThemeShopManager.getInstance().getThemeList();
        // An empty cached list triggers one reload before the result is judged.
        if (themeList.size() == 0) {
            //尝试再次重载一下
            themeList = ThemeShopManager.getInstance().reloadThemes();
        }
        // The empty check below runs on the list after built-in ringtones are appended, not on the
        // shop's list alone.
        themeList = AlarmUtils.appendBuiltinRingtones(getContext(), themeList);
        if (themeList.size() == 0) {
            postState(2);
        } else {
            for (ThemeInfo2 theme: themeList) {
            }
            // onItemsLoaded runs before the list is shown, and only when it has at least one
            // entry.
            onItemsLoaded();
            postState(1);
        }
    }

    @Override
    public ThemeBaseFragment.ThemeBaseAdapter createAdapter() {
        return null;
    }

    /**
     * Empty hook, called by refreshThemes once a non-empty list is ready.
     */
    public void onItemsLoaded() {
    }

    @Override
    public void finishActivity() {
        super.finishActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list each time the fragment resumes, not only when it is created.
        refreshThemes();
    }

    private void postState(final int state) {
        // showState changes views, so calls from other threads are posted to the main thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            final DarlingAlarmApp app = DarlingAlarmApp.getInstance();
            app.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    showState(state);
                }
            });
        } else {
            showState(state);
        }
    }

    private void showState(int state) {
        if (getActivity() == null) {
            return;
        }
        LogUtils2.debug("ThemeData", "网络界面的状态刷新=" + state);
        // Status views are found once, and the retry view is wired to rerun refreshThemes.
        if (abnormalImage == null && rootView != null) {
            abnormalImage = (ImageView) rootView.findViewById(R.id.theme_abnormal_Imageview);
            retryView = (TextView) rootView.findViewById(R.id.theme_retry);
            emptyLayout = (ViewGroup) rootView.findViewById(R.id.theme_empty_layout);
            noMoreText = (TextView) rootView.findViewById(R.id.theme_no_more_resources);
            processLayout = rootView.findViewById(R.id.process_layout);
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshThemes();
                }
            });
        }
        if (processLayout != null) {
            processLayout.setVisibility(View.GONE);
        }
        // State 1 shows the list. State 2 shows the empty-ringtone picture and no-more text. State
        // 0 shows the no-network picture and text. Any other value only hides the progress view.
        switch (state) {
            case 1: // loaded
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            case 2: // empty
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    retryView.setVisibility(View.GONE);
                    noMoreText.setVisibility(View.VISIBLE);
                    noMoreText.setText(getResources().getString(R.string.theme_no_more));
                    Drawable bm = getResources().getDrawable(R.drawable.pic_empty_rington);
                    abnormalImage.setImageDrawable(bm);
                    recyclerView.setVisibility(View.GONE);
                }
                break;
            case 0: // no network
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);

                    Drawable bm = getResources().getDrawable(R.drawable.pic_nonetwork);
                    abnormalImage.setImageDrawable(bm);
                    retryView.setVisibility(View.GONE);
                    noMoreText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    noMoreText.setVisibility(View.VISIBLE);
                    noMoreText.setText(getResources().getString(R.string.theme_no_netowork));
                }
                break;
            default:
                break;
        }
    }
}
