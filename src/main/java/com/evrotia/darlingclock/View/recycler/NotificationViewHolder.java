/*
 * Keeps one list row's view and caches each child view looked up by id. Binding code can then set
 * an image, text or visibility with one call per id, and the row is searched only on an id's first
 * use.
 */
package com.evrotia.darlingclock.View.recycler;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder that finds its child views by id once and fills them.
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder {

    /**
     * Child views keyed by their id. Each entry is filled from the row on the first request for
     * that id.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public NotificationViewHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // On a miss the row is searched and the result stored. A lookup that found nothing stores
        // null, which reads as a miss, so that id is searched again on the next call.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked, so a wrong type fails in the caller, e.g. setText on an id that
        // holds an ImageView.
        return (T) view;
    }

    public void setImageDrawable(int id, Drawable drawable) {
        ImageView view = getView(id);
        view.setImageDrawable(drawable);
    }

    public void setText(int id, String text) {
        TextView view = getView(id);
        view.setText(text);
    }

    public void setVisible(int id, boolean visible) {
        // Hidden views use GONE, so they take no room in the row's layout.
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
