package com.go.news.utils;

import com.go.news.entity.model.NewsBean;

/**
 * Posted when the user saves or un-saves a news; the bean carries the new saved state.
 */
public class SaveNewsEvent {

    private final NewsBean mNewsBean;

    public SaveNewsEvent(NewsBean newsBean) {
        // Keeps a reference to the bean as given, not a copy.
        mNewsBean = newsBean;
    }

    public NewsBean getNewsBean() {
        return mNewsBean;
    }
}
