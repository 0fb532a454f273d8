/*
 * Base for fragments that show a set of child fragments as swipeable pages with an underline
 * indicator. The subclass builds the pager adapter in createAdapter2 and fills its fragment list
 * through getFragments. onCreateView then attaches that adapter to the pager and binds the
 * indicator to it. The view tree, pager and adapter are built only on the first onCreateView and
 * reused after that, and each resume calls refreshThemes.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.darlingclock.View.Indicator.UnderlinePageIndicator;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewPagerFragment extends ThemeBaseFragment {

    ViewPager viewPager = null;

    RecyclerView recyclerView2 = null;

    View rootView2 = null;

    PagerAdapter2 adapter2 = null;

    View titleShadow = null;

    UnderlinePageIndicator indicator = null;

    public BaseViewPagerFragment(String title) {
        super(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The pager and its adapter are built only once; later calls return the same view.
        if (rootView2 == null) {
            rootView2 = inflater.inflate(R.layout.fragment_viewpager_base, null);
            viewPager = (ViewPager) rootView2.findViewById(R.id.base_viewpager);
            indicator = (UnderlinePageIndicator) rootView2.findViewById(R.id.pager_indicator);
            titleShadow = rootView2.findViewById(R.id.base_title_shadow);
            adapter2 = createAdapter2();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            viewPager.setAdapter(adapter2);
            // The indicator is bound after the adapter is set, so it is attached to a pager that
            // already has its pages.
            indicator.setViewPager(viewPager);
            // Keeps one page on each side of the current one alive.
            viewPager.setOffscreenPageLimit(1);
        }

        return rootView2;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshThemes();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Returns null because the view built above holds a pager and no recycler view of its own.
     */
    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return null;
    }

    @Override
    public ThemeBaseAdapter createAdapter() {
        return null;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    abstract PagerAdapter2 createAdapter2();

    class PagerAdapter2 extends FragmentPagerAdapter {

        /**
         * The subclass fills this list through getFragments. The list itself is returned, so
         * additions show up as pages once the adapter is notified.
         */
        List<ThemeBaseFragment> fragments = new ArrayList<>();

        public PagerAdapter2(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public List<ThemeBaseFragment> getFragments() {
            return fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the page's fragment is not already in the
            // fragment manager.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null entry gets an empty title.
            return fragments.get(position) != null ? fragments.get(position).getTitle() : "";
        }
    }
}
