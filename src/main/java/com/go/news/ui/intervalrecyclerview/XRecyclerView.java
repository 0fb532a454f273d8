package com.go.news.ui.intervalrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A vertical list that asks for more items when it is scrolled down to its last item. One request
 * runs at a time: the next one is asked for only after loadMoreComplete().
 */
public class XRecyclerView extends RecyclerView {

    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The end check in onScrolled works only with a LinearLayoutManager. Another layout
        // manager set later never asks for more.
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * Ends the current load, so reaching the end again asks for the next one.
     */
    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only a scroll downwards asks, so laying out a short list does not start a load.
        if (dy <= 0 || !loadMoreEnabled || loadingMore || loadMoreListener == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
            // Set before the listener runs, so a scroll during onLoadMore does not ask again. It
            // stays set until loadMoreComplete().
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }
}
