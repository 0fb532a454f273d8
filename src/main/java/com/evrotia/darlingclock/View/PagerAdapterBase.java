package com.evrotia.darlingclock.View;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter for ExpandedViewPagerLayout: its subclasses also give the tab views for the title
 * strip, the page views, whether the strip is used, whether paging wraps around, and the first
 * page.
 */
public abstract class PagerAdapterBase extends PagerAdapter {

    public abstract int getTabCount();

    public abstract View createTabView(ViewGroup parent, int position);

    public abstract View createPageView(ViewGroup container, int position);

    public abstract boolean usesTitleStrip();

    public abstract boolean isCircular();

    public abstract int getDefaultPage();

}
