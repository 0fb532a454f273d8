/*
 * Supplies two pages to a ViewPager: a ThemeListFragment2 at position 0 and a WallpaperFragment at
 * position 1. Both are created in the constructor and kept in a map keyed by position.
 * refreshFragments asks each of them to reload its themes.
 */
package com.evrotia.darlingclock.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evrotia.darlingclock.activity.fragment.ThemeBaseFragment;
import com.evrotia.darlingclock.activity.fragment.ThemeListFragment2;
import com.evrotia.darlingclock.activity.fragment.WallpaperFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SecondaryPagerAdapter extends FragmentPagerAdapter {

    Map<Integer, ThemeBaseFragment> fragments = new HashMap<>();

    public SecondaryPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments.put(0, new ThemeListFragment2());
        fragments.put(1, new WallpaperFragment());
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
        // An unknown position would throw here, because the map lookup returns null.
        return fragments.get(position).getTitle();
    }

    public void refreshFragments() {
        // HashMap iteration order is unspecified, so the refresh order of the two pages is not
        // fixed.
        Set<Map.Entry<Integer, ThemeBaseFragment>> entries = fragments.entrySet();
        for (Map.Entry<Integer, ThemeBaseFragment> e : entries) {
            e.getValue().refreshThemes();
        }
    }

}
