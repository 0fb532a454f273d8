package com.go.news.adapter;

import android.content.Context;
import android.view.View;

import com.go.news.adapter.listener.ItemListener;
import com.go.news.entity.model.NewsBean;

import java.util.List;

/**
 * News list adapter of the full-screen lists. It can show the list the screen keeps (changes to
 * that list show after notifyDataSetChanged), a gap row above the news, and an error view while
 * there is no news.
 */
public class NewsAdapter extends NewsListAdapter {

    private ItemListener<NewsBean> itemListener;

    public NewsAdapter(Context context) {
        super(context);
    }

    public NewsAdapter(Context context, List<NewsBean> newsList) {
        super(context);
        // Keeps the screen's list itself rather than a copy, so the adapter and the screen share
        // it.
        this.newsList = newsList;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        notifyDataSetChanged();
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
        notifyDataSetChanged();
    }

    /**
     * This listener gets the tapped item as it is; the screen marks it read itself.
     */
    public void setOnItemClickListener(ItemListener<NewsBean> listener) {
        itemListener = listener;
    }

    public List<NewsBean> getData() {
        return newsList;
    }

    public void addData(List<NewsBean> news) {
        // No notify here; the caller refreshes the rows after adding.
        newsList.addAll(news);
    }

    @Override
    protected void onNewsClick(int index, NewsBean news) {
        if (itemListener != null) {
            // The listener gets the row's index and the whole list.
            itemListener.onItemClick(index, news, newsList);
        } else {
            // Without this listener the base behaviour runs: mark read, then the base listener.
            super.onNewsClick(index, news);
        }
    }
}
