/*
 * Names one expandable group of ringtone items and records whether the group is local.
 */
package com.evrotia.darlingclock.adapter;

import com.evrotia.darlingclock.expandable.model.ExpandableItem;

import java.util.List;

public class RingtoneGroup implements ExpandableItem {

    public String title;

    public RingtoneGroup(boolean isLocal, String title, List<RingtoneItem> items) {
        this.local = isLocal;
        this.title = title;
        this.items = items;
    }

    private List<RingtoneItem> items;

    @Override
    public List<?> getItems() {
        return items;
    }

    /**
     * Reported through ExpandableItem.isLocal.
     */
    private boolean local;

    @Override
    public boolean isLocal() {
        return local;
    }
}
