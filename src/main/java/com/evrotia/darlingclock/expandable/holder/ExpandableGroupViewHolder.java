package com.evrotia.darlingclock.expandable.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Header row of a group; a tap on it opens or closes the group.
 */
public abstract class ExpandableGroupViewHolder extends RecyclerView.ViewHolder {

    /**
     * itemView is the whole header row; subclasses bind its views and show the open state through
     * setExpanded.
     */
    public ExpandableGroupViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Shows whether the group is open, e.g. with an arrow.
     */
    public abstract void setExpanded(boolean expanded);
}
