/*
 * A single-column wallpaper list page that registers as a ShopListener, though all of its
 * ShopListener callbacks and refreshThemes are empty and it supplies no adapter. Its one working
 * behaviour is createLayoutManager, which builds the layout manager once and adjusts the list's
 * top margin at that moment.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.theme.ThemeInfo2;
import com.evrotia.darlingclock.theme.ThemeInfo3;
import com.evrotia.darlingclock.theme.ThemeShopManager.ShopListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class WallpaperFragment extends ThemeBaseFragment implements ShopListener {

    public WallpaperFragment() {
        super(netRingtoneTitle);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Because of this guard, the top margin is changed only on the first call, and later calls
        // return the cached manager untouched.
        if(layoutManager == null) {
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            // The cast requires the RecyclerView's layout params to be RelativeLayout params. The
            // left, right and bottom margins are kept, and only the top is replaced with 8 dp
            // converted to pixels by DrawUtils.dip2px.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.setMargins(lp.leftMargin, DrawUtils.dip2px(8), lp.rightMargin, lp.bottomMargin);
        }
        return layoutManager;
    }

    @Override
    public void refreshThemes() {

    }

    @Override
    public ThemeBaseFragment.ThemeBaseAdapter createAdapter() {
        // With a null adapter, a host that refreshes only pages with an adapter, as
        // ThemePagerFragment.refreshThemes does, would skip this page.
        return null;
    }

    ImageView iconView = null;

    View divider = null;

    TextView titleView = null;

    TextView subtitleView = null;

    ViewGroup container = null;

    private WeakReference<ShopListener> selfRef = new WeakReference<ShopListener>(this);


    private StaggeredGridLayoutManager layoutManager = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBannersLoaded(List<ThemeInfo3> banners1, List<ThemeInfo3> banners2) {
    }


    @Override
    public void onThemesLoaded(List<ThemeInfo2> themes2) {
    }

    private Runnable pendingRunnable = null;

    @Override
    public void onRequestFailed() {

    }

    @Override
    public void finishActivity() {
        super.finishActivity();
    }
}
