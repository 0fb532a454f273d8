/*
 * Supplies two tab pages to a ViewPager: an AlarmListFragment2 at position 0 and a
 * SportsListFragment at position 1. Both are created in the constructor and kept in a map keyed by
 * position, which also supplies the count and page titles.
 */
package com.evrotia.darlingclock.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evrotia.darlingclock.activity.fragment.AlarmListFragment2;
import com.evrotia.darlingclock.activity.fragment.BaseThemeFragment;
import com.evrotia.darlingclock.activity.fragment.SportsListFragment;

import java.util.HashMap;
import java.util.Map;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private int currentIndex = 0;

    Map<Integer, BaseThemeFragment> fragments = new HashMap<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments.put(0, new AlarmListFragment2());
        fragments.put(1, new SportsListFragment());
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null for any position other than 0 or 1.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each page supplies its own title; an unknown position would throw on the null lookup.
        return fragments.get(position).getTitle();
    }

}
