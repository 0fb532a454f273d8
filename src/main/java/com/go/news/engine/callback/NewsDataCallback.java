package com.go.news.engine.callback;

import com.android.volley.VolleyError;
import com.go.news.entity.model.NewsBean;

import java.util.List;

/**
 * Result of a news list request, delivered on the main thread.
 */
public interface NewsDataCallback {

    void onLoadNewsDataFinished(List<NewsBean> newsList);

    /**
     * Called when the request fails, with Volley's error describing the cause.
     */
    void onLoadNewsDataFiled(VolleyError error);
}
