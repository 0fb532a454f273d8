/*
 * Hosts three swipeable pages (an alarm page, a ringtone-set page and a live-wallpaper page) and
 * ties page changes to audio playback and event reporting. refreshThemes builds the pages on its
 * first call and afterwards forwards refreshes to them. The page-change listener stops AlarmPlayer
 * whenever a page other than index 1 is selected, and it uploads one event per page. onStop also
 * stops playback, finishActivity defers to the current page, and the header methods fade the
 * indicator and title shadow.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AnimationUtils2;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.darlingclock.statistics.StatisticsReporter;

public class ThemePagerFragment extends BaseViewPagerFragment {

    public ThemePagerFragment() {
        super(mineRingtoneTitle);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Removing the listener before adding it keeps a single registration when the view is
        // created again for the same fragment instance.
        getViewPager().removeOnPageChangeListener(pageChangeListener);
        getViewPager().addOnPageChangeListener(pageChangeListener);
        return v;
    }

    public RecyclerView.LayoutManager createLayoutManager(){
        return null;
    }
    @Override
    public void refreshThemes() {
        // An empty page list marks the first call, so the three pages are added in the order that
        // the listener's positions 0, 1 and 2 depend on. Later calls refresh only the pages whose
        // createAdapter returns non-null.
        if(adapter2.fragments.size() == 0) {
            adapter2.fragments.add(new AlarmFragment());
            adapter2.fragments.add(new RingtoneSetFragment());
            adapter2.fragments.add(new LiveWallpaperFragment());
            adapter2.notifyDataSetChanged();
        } else {
            for (ThemeBaseFragment f : adapter2.fragments) {
                if (f.createAdapter() != null) {
                    f.refreshThemes();
                }
            }
        }

    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Index 1 holds the ringtone-set page, so selecting position 0 or 2 stops any
            // playback.
            if (position != 1) {
                AlarmPlayer.getInstance(DarlingAlarmApp.getInstance()).stop();
            }
            // Positions outside 0 to 2 report no event.
            switch (position) {
                case 0:
                    StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_pr_theme_enter", "", "");
                    break;
                case 1:
                    StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_pr_ring_enter", "", "");
                    break;
                case 2:
                    StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_wallp_enter", "", "");
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    @Override
    public void onStop() {
        super.onStop();
        // Playback stops whenever the host stops, whichever page is showing.
        AlarmPlayer.getInstance(DarlingAlarmApp.getInstance()).stop();
    }

    @Override
    public void finishActivity() {
        // Looks up the page at the pager's current index and lets it finish the activity, skipping
        // a null entry.
        if (adapter2.getFragments().get(viewPager.getCurrentItem()) != null) {
            ((ThemeBaseFragment) adapter2.getFragments().get(viewPager.getCurrentItem())).finishActivity();
        }
    }

    public void hideHeader() {
        // Both fades are skipped while the indicator is null. The shadow is given 200 and the
        // indicator 350 as their fade durations.
        if (indicator != null) {
            AnimationUtils2.fadeOut(indicator, 1f, 0f, 350);
            AnimationUtils2.fadeOut(titleShadow, 1f, 0f, 200);
        }
    }

    public void showHeader() {
        // Fading in only from GONE keeps an already visible header from replaying the animation.
        // The shadow is given 500 and the indicator 350 as their durations.
        if (indicator != null && indicator.getVisibility() == View.GONE) {
            AnimationUtils2.fadeIn(indicator, 0f, 1f, 350);
            AnimationUtils2.fadeIn(titleShadow, 0f, 1f, 500);
        }
    }


    @Override
    public ThemeBaseFragment.ThemeBaseAdapter createAdapter() {
        return null;
    }

    @Override
    PagerAdapter2 createAdapter2() {
        return new ThemePagerAdapter(getFragmentManager());
    }

    /**
     * Adds nothing to PagerAdapter2 and only binds it to this fragment's FragmentManager.
     */
    class ThemePagerAdapter extends PagerAdapter2 {

        public ThemePagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }
    }

}
