package com.go.news.engine.callback;

import com.android.volley.VolleyError;
import com.go.news.entity.model.NewsListResponse;

/**
 * Result of a hot news request, delivered on the main thread.
 */
public interface ResponseCallback {

    void onResponse(NewsListResponse response);

    /**
     * Called when the request fails, with Volley's error describing the cause.
     */
    void onError(VolleyError error);
}
