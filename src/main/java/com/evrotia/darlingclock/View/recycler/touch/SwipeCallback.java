package com.evrotia.darlingclock.View.recycler.touch;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.evrotia.darlingclock.View.recycler.BaseRecyclerAdapter;
import com.evrotia.darlingclock.View.recycler.listener.ItemActionListener;

/**
 * Swipe-to-remove for the rows of a {@link BaseRecyclerAdapter}: a row swiped in one of the
 * allowed directions is removed from the adapter, and the adapter's item action listener hears of
 * the pick-up, the swipe and each drawn offset. Rows are not dragged.
 */
public class SwipeCallback extends ItemTouchHelper.Callback {

    private final BaseRecyclerAdapter adapter;
    /**
     * By default a row can be swiped both ways along the row.
     */
    private int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

    public SwipeCallback(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Directions a row may be swiped in, ItemTouchHelper.START, END, LEFT or RIGHT combined.
     */
    public void setSwipeFlags(int swipeFlags) {
        this.swipeFlags = swipeFlags;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No drag directions are given, so rows can only be swiped.
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Dragging is off and onMove refuses every move, so onItemMoved is never called from here.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // The row may already be gone from the adapter. Then nothing is removed, but the listener
        // still hears of the swipe.
        if (position != RecyclerView.NO_POSITION) {
            adapter.removeItem(position);
        }
        ItemActionListener listener = adapter.getItemActionListener();
        if (listener != null) {
            // Asked after the removal, so a removed row reports NO_POSITION (-1).
            listener.onItemSwiped(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Super runs first, so ItemTouchHelper handles the picked row as usual.
        super.onSelectedChanged(viewHolder, actionState);
        ItemActionListener listener = adapter.getItemActionListener();
        // When a gesture ends, the holder is null and the state is idle; that end is not reported.
        if (viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE && listener != null) {
            listener.onItemSelected(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The listener draws after super has offset the row. It is called on every frame, also
        // while a released row settles (isCurrentlyActive false).
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        ItemActionListener listener = adapter.getItemActionListener();
        if (listener != null) {
            listener.onItemDraw(c, viewHolder, dX, dY, isCurrentlyActive);
        }
    }
}
