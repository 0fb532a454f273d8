/*
 * A named group of TimeSlot items with header, extra and footer strings and a color.
 * getSortedItems returns a new list built from a copied array. Elements are swapped pairwise, and
 * AlarmUtils.isMovingTowardTarget decides each swap relative to the current time. The stored list
 * itself is never reordered.
 */
package com.evrotia.darlingclock.schedule.entry;

import com.evrotia.darlingclock.Utils.AlarmUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmGroup extends ClockBase {

    private int order;
    // 组名
    private String groupName;
    // 包含的 TimeSlot
    private List<TimeSlot> items;
    private String header;
    private String extra;
    private String footer;
    // 颜色，不带 "#" 的十六进制
    private String color;

    public void setOrder(final int order) {
        this.order = order;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(final String groupName) {
        this.groupName = groupName;
    }

    public List<TimeSlot> getSortedItems() {
        // A null list yields a fresh empty list, so callers can iterate without a null check.
        if (this.items == null) {
            return new ArrayList<TimeSlot>();
        }
        // Sorting a copied array leaves the list passed to setItems in its original order.
        final TimeSlot[] array = this.items.toArray(new TimeSlot[this.items.size()]);
        // now is read once, so every comparison in one call uses the same reference time.
        final long now = Calendar.getInstance().getTimeInMillis();
        // For each position i, every element j from i onward is compared with the element
        // currently at i and swapped in when isMovingTowardTarget returns true. Example: 3 slots
        // give 6 comparisons.
        for (int i = 0; i < array.length; i++) {
            for (int j = i; j < array.length; j++) {
                // getTimeMillis returns a Long, so every slot's time must be set; a null would
                // throw NullPointerException on unboxing.
                final long timeA = array[i].getTimeMillis();
                final long timeB = array[j].getTimeMillis();
                if (AlarmUtils.isMovingTowardTarget(timeA, timeB, now)) {
                    final TimeSlot temp = array[i];
                    array[i] = array[j];
                    array[j] = temp;
                }
            }
        }
        final List<TimeSlot> sorted = new ArrayList<TimeSlot>();
        for (int i = 0; i < array.length; i++) {
            sorted.add(array[i]);
        }
        return sorted;
    }

    public void setItems(final List<TimeSlot> items) {
        this.items = items;
    }

    public String getHeader() {
        return this.header;
    }

    public void setHeader(final String header) {
        this.header = header;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(final String extra) {
        this.extra = extra;
    }

    public String getFooter() {
        return this.footer;
    }

    public void setFooter(final String footer) {
        this.footer = footer;
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(final String color) {
        this.color = color;
    }

}
