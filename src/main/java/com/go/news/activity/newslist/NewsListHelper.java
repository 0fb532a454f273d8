package com.go.news.activity.newslist;

import com.go.news.activity.newslist.view.NewsListView;

/**
 * Presenter of the news list screen; it keeps the screen it serves.
 */
public class NewsListHelper {

    /**
     * Set once; the helper serves this one screen.
     */
    private final NewsListView view;

    public NewsListHelper(NewsListView view) {
        this.view = view;
    }
}
