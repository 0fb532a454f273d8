package com.evrotia.darlingclock.expandable.model;

import java.util.List;

/**
 * A group of an {@link com.evrotia.darlingclock.expandable.adapter.ExpandableBaseAdapter}: a
 * header row with child rows that can be shown or hidden.
 */
public interface ExpandableItem {

    /**
     * The children, one row each when the group is open.
     */
    List<?> getItems();

    /**
     * Whether the children are already held here; such a group opens as soon as it is shown.
     */
    boolean isLocal();
}
