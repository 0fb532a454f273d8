package com.evrotia.darlingclock.View;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose subclasses also report item count, placeholder views, loading and finished
 * state, and a view type.
 */
public abstract class PagerAdapterBase extends PagerAdapter {

    public abstract int getItemCount();

    public abstract View createView(ViewGroup container, int position);

    public abstract View createPlaceholderView(ViewGroup container, int position);

    public abstract boolean isLoading();

    public abstract boolean isFinished();

    public abstract int getViewType();

}
