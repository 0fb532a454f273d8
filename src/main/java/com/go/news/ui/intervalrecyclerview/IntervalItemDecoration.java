package com.go.news.ui.intervalrecyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given height between the items of a list (none above the first one).
 */
public class IntervalItemDecoration extends RecyclerView.ItemDecoration {

    private final int interval;

    public IntervalItemDecoration(int interval) {
        this.interval = interval;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no gap, and so does a view whose adapter position is unknown
        // (NO_POSITION, -1).
        outRect.set(0, parent.getChildAdapterPosition(view) > 0 ? interval : 0, 0, 0);
    }
}
