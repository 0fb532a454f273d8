/*
 * Reacts to page-scroll callbacks by passing scroll progress and direction, with fixed values, to
 * TiltCalculator.applyPivotTransition for its icon; selection and release callbacks do nothing.
 */
package com.evrotia.darlingclock.View;

import android.widget.ImageView;
import android.widget.RelativeLayout;

public class StopWatchView extends RelativeLayout implements ExpandedViewPagerLayout.PageListener {

    private ImageView icon;

    @Override
    public void onPageScrolled(float progress, int direction) {
        TiltCalculator.applyPivotTransition(1f, 0f, 1f, 0.6f, progress, direction, icon);
    }

    @Override
    public void setPageSelected(boolean isSelected) {

    }

    @Override
    public void onPageReleased() {

    }

    protected StopWatchView() {
        super(null);
    }
}
