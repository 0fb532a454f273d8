package com.evrotia.darlingclock.expandable.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row of one child of a group.
 */
public abstract class ExpandableChildViewHolder extends RecyclerView.ViewHolder {

    /**
     * Subclasses pass their inflated row. The adapter fills it through bindChildViewHolder.
     */
    public ExpandableChildViewHolder(View itemView) {
        super(itemView);
    }
}
