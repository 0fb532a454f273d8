package com.evrotia.darlingclock.View.recycler.listener;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

/**
 * What happens to the rows of a {@link com.evrotia.darlingclock.View.recycler.BaseRecyclerAdapter}
 * under the finger.
 */
public interface ItemActionListener {

    /**
     * A row was picked up for a swipe or a drag.
     */
    void onItemSelected(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * A row was swiped away and removed; the position is the holder's adapter position after the
     * removal, so -1 (RecyclerView.NO_POSITION) once the row is gone.
     */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * A dragged row was moved to the given position.
     */
    void onItemMoved(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * A row under the finger is drawn with the given offsets.
     */
    void onItemDraw(Canvas c, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive);
}
