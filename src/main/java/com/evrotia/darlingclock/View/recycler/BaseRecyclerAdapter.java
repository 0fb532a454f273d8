package com.evrotia.darlingclock.View.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.darlingclock.View.recycler.listener.ItemActionListener;

import java.util.List;

/**
 * List adapter over a shared list: rows are inflated from the layout of their view type and
 * filled by {@link #bindItem}; a {@link com.evrotia.darlingclock.View.recycler.touch.SwipeCallback}
 * removes swiped rows through {@link #removeItem(int)} and reports to the item action listener.
 */
public abstract class BaseRecyclerAdapter<T, VH extends NotificationViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> data;
    private ItemActionListener itemActionListener;

    /**
     * The list is kept by reference, so the caller's changes show after a notify.
     */
    public BaseRecyclerAdapter(List<T> data) {
        this.data = data;
    }

    /**
     * Shows the current contents of the list, e.g. once the adapter is set up or after the list
     * was refilled.
     */
    public void init() {
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void setItemActionListener(ItemActionListener listener) {
        itemActionListener = listener;
    }

    public ItemActionListener getItemActionListener() {
        return itemActionListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here, but getItem and the other members would throw on it.
        return data == null ? 0 : data.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(viewType), parent, false);
        // Every view type gets a plain NotificationViewHolder, so VH must be
        // NotificationViewHolder itself. With a subclass as VH, a ClassCastException comes once
        // the holder reaches code typed by that subclass.
        return (VH) new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The view type is passed on so one bindItem can fill each layout.
        bindItem(holder, getItem(position), getItemViewType(position));
    }

    /**
     * Layout of the rows of a view type.
     */
    protected abstract int getLayoutResId(int viewType);

    /**
     * Fills a row with its item. Holders are reused across rows, so each call must set every view
     * it touches.
     */
    protected abstract void bindItem(VH holder, T item, int viewType);

    /**
     * Takes the row out of the list and the screen.
     */
    public abstract void removeItem(int position);
}
