/*
 * Lists installed live wallpaper services from this app's own packages in a three-column grid, and
 * opens the system live wallpaper screen for the one the user taps. refreshThemes shows a progress
 * view and queries PackageManager on the task thread. Back on the main thread it refills the list
 * the adapter shares, then calls showState to switch between the grid and an empty view. A tap
 * stores the wallpaper in selectedInfo and calls applyWallpaper. When the picker returns,
 * onActivityResult uses isCurrentWallpaper to decide whether to report success.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.adapter.LiveWallpaperAdapter;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态壁纸
 *
 */
public class LiveWallpaperFragment extends ThemeBaseFragment {
    /**
     * Same list instance the adapter receives in createAdapter, so refreshThemes updates the grid
     * by refilling it in place rather than replacing it.
     */
    private List<ResolveInfo> wallpapers = new ArrayList<>();
    /**
     * Last wallpaper tapped in the grid, or null before the first tap; applyWallpaper reports its
     * package and onActivityResult compares it with the active wallpaper.
     */
    private ResolveInfo selectedInfo;
    /**
     * Status views, looked up lazily by showState on first use; abnormalImage still being null
     * marks that lookup as not yet done.
     */
    ImageView abnormalImage = null;
    View processLayout = null;
    TextView retryView = null;
    TextView noMoreText = null;
    ViewGroup emptyLayout = null;

    public LiveWallpaperFragment() {
        // The label is read through the application instance, since a fragment has no context
        // while its constructor runs.
        super(DarlingAlarmApp.getInstance().getResources().getString(R.string.live_wallpaper));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Called after super.onCreateView; refreshThemes does nothing while the inherited adapter
        // is still null.
        refreshThemes();
        return view;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    public void refreshThemes() {
        // Without an adapter there is nothing to notify, so no query is started.
        if (adapter == null) {
            return;
        }
        // processLayout may be found here before showState's own lookup; it stays visible as a
        // progress indicator until showState hides it.
        if (processLayout == null) {
            if (rootView != null) {
                processLayout = rootView.findViewById(R.id.process_layout);
            }
        }
        if (processLayout != null) {
            processLayout.setVisibility(View.VISIBLE);
        }
        DarlingAlarmApp app = DarlingAlarmApp.getInstance();
        // The package query runs off the main thread; the list is refilled and the UI is
        // updated through postToMainThread.
        app.postToTaskThread(new Runnable() {
            @Override
            public void run() {
                // wallpapers is also the list backing the adapter, so it is refilled on the main
                // thread, under a lock shared with other refreshes.
                final List<ResolveInfo> result = queryWallpapers();
                DarlingAlarmApp app = DarlingAlarmApp.getInstance();
                app.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (wallpapers) {
                            wallpapers.clear();
                            wallpapers.addAll(result);
                        }
                        // This already runs on the main thread, so postState calls showState
                        // directly: state 2 shows the empty view, state 1 shows the grid.
                        if (wallpapers.size() == 0) {
                            postState(2);
                        } else {
                            postState(1);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public ThemeBaseFragment.ThemeBaseAdapter createAdapter() {
        // Cleared so a new adapter starts empty; refreshThemes fills the same list later.
        wallpapers.clear();
        LiveWallpaperAdapter adapter = new LiveWallpaperAdapter(getActivity(), wallpapers);
        adapter.setListener(new LiveWallpaperAdapter.OnWallpaperSelectedListener() {
            @Override
            public void onWallpaperSelected(ResolveInfo wallpaper) {
                // Recorded before applying, because applyWallpaper reads selectedInfo for its
                // statistics event.
                selectedInfo = wallpaper;
                applyWallpaper(wallpaper);
            }
        });
        return adapter;
    }

    /**
     * Returns a new list on each call, built from every service that answers the live wallpaper
     * service intent, with flags 0 meaning no extra resolve options.
     */
    public static List<ResolveInfo> queryWallpapers() {
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
        PackageManager pm = DarlingAlarmApp.getInstance().getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentServices(intent, 0);
        List<ResolveInfo> wallpapers = new ArrayList<>();
        // The com.evrotia.goclockex package's wallpapers are listed first.
        for (ResolveInfo info: infos) {
            // Add go clock first
            if (info.serviceInfo.packageName.equals("com.evrotia.goclockex")) {
                wallpapers.add(info);
            }
        }
        for (ResolveInfo info: infos) {
            // The second pass keeps a service from a package starting with either prefix only when
            // ThemeDrawableLoader finds a live_wallpaper drawable for that package.
            if ((info.serviceInfo.packageName.startsWith("com.evrotia.darlingclock")
                    || info.serviceInfo.packageName.startsWith("com.evrotia.goclockex"))
                    && ThemeDrawableLoader.getInstance().loadDrawable(info.serviceInfo.packageName,
                    "live_wallpaper") != null) {
                wallpapers.add(info);
            }
        }
        return wallpapers;
    }

    public void applyWallpaper(ResolveInfo info) {
        ComponentName cn = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        Intent intent;
        // Before Jelly Bean no intent can preselect a component, so the general live wallpaper
        // chooser opens; from Jelly Bean on, the system preview for this exact service opens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        } else {
            intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, cn);
        }
        // Only a wallpaper that is not yet active is started for a result, with request code 16,
        // so onActivityResult can check afterwards whether it became active.
        if (!isCurrentWallpaper(getActivity(), info)) {
            startActivityForResult(intent, 16);
        } else {
            startActivity(intent);
        }
        // The event carries selectedInfo's package, which matches info when this is called from
        // the adapter listener.
        StatisticsReporter.getInstance(getActivity()).uploadEventWithExtra(
                "c000_wallp_click", "", "", "",
                selectedInfo.serviceInfo.packageName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not consulted; success means the active wallpaper now matches selectedInfo
        // in both service class and package.
        if (requestCode == 16 && selectedInfo != null && isCurrentWallpaper(getActivity(),
                selectedInfo)) {
            StatisticsReporter.getInstance(getActivity()).uploadEventWithExtra(
                    "c000_wallp_apply", "", "", "",
                    selectedInfo.serviceInfo.packageName);
            LogUtils2.info("dev", "livewallpaper_set");
            Toast.makeText(getActivity(), R.string.theme_shop_apply_live_wallpaper_successfully,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isCurrentWallpaper(Context context, ResolveInfo info) {
        // getWallpaperInfo returns null when a static image rather than a live wallpaper is set,
        // and that case counts as not current.
        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
        if (wallpaperInfo != null) {
            String currentWallpaperClass = wallpaperInfo.getServiceName();
            String currentWallpaperPackage = wallpaperInfo.getPackageName();
            String infoClassName = info.serviceInfo.name;
            String infoPackageName = info.serviceInfo.packageName;
            return currentWallpaperClass.equals(infoClassName) && currentWallpaperPackage.equals
                    (infoPackageName);
        }
        return false;
    }

    private void postState(final int state) {
        // showState changes views, so from any other thread it is posted to the main thread; on
        // the main thread it runs at once.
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
        // Does nothing once the fragment is detached.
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
        // The progress view is hidden for every state, including unknown values, which change
        // nothing else.
        if (processLayout != null) {
            processLayout.setVisibility(View.GONE);
        }
        // State 1 shows the grid. State 2 shows the empty-wallpaper picture and text. State 0
        // shows the no-network picture and text. In states 2 and 0 the retry view stays hidden.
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
                    Drawable bm = getResources()
                            .getDrawable(R.drawable.pic_empty_mylivewallpaper);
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
