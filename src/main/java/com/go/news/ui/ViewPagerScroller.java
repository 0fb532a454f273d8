package com.go.news.ui;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Scroller that a ViewPager is given in place of its own (through its "mScroller" field), so every
 * page change runs for the same, longer time: the auto-scrolling banner glides to the next page
 * instead of jumping.
 */
public class ViewPagerScroller extends Scroller {

    /**
     * Milliseconds, used for every page change.
     */
    private static final int SCROLL_DURATION = 800;

    public ViewPagerScroller(Context context) {
        // The decelerating curve starts fast and slows down as it nears the target page.
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the ViewPager asks for is ignored. Swipes and programmatic changes alike
        // take SCROLL_DURATION.
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }
}
