package com.go.news.engine.callback;

import com.go.news.entity.model.NewsBean;

/**
 * Tells the host that the user opened a news.
 */
public interface NewsClickCallback {

    /**
     * Called when the user opens a news; news is the item opened.
     */
    void onNewsClicked(NewsBean news);
}
