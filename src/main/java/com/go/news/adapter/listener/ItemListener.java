package com.go.news.adapter.listener;

import java.util.List;

/**
 * Told when an item of a list is tapped, with its position and the whole list.
 */
public interface ItemListener<T> {
    /**
     * Position is the tapped item's index in items, and item is the entry at that index.
     */
    void onItemClick(int position, T item, List<T> items);
}
