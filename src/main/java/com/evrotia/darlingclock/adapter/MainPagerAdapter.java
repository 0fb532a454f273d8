/*
 * Supplies the two main pages to a ViewPager: an AlarmFragment at position 0 and a
 * ThemeListFragment at position 1. Both are created eagerly in the constructor and kept in a map
 * keyed by position. refreshFragments asks both of them to reload their themes.
 */
package com.evrotia.darlingclock.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evrotia.darlingclock.activity.fragment.AlarmFragment;
import com.evrotia.darlingclock.activity.fragment.ThemeBaseFragment;
import com.evrotia.darlingclock.activity.fragment.ThemeListFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Keys are page positions; the count and titles come from this map.
     */
    Map<Integer, ThemeBaseFragment> fragments = new HashMap<>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments.put(0, new AlarmFragment());
        fragments.put(1, new ThemeListFragment());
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
        // Delegates to the fragment's own title; an unknown position would throw on the null
        // lookup.
        return fragments.get(position).getTitle();
    }

    public void refreshFragments() {
        // HashMap iteration order is unspecified, so the two fragments may be refreshed in either
        // order.
        Set<Map.Entry<Integer, ThemeBaseFragment>> entries = fragments.entrySet();
        for (Map.Entry<Integer, ThemeBaseFragment> e : entries) {
            e.getValue().refreshThemes();
        }
    }

}
