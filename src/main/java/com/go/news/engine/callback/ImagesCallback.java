package com.go.news.engine.callback;

import com.android.volley.VolleyError;
import com.go.news.entity.model.NewsImage;

import java.util.List;

/**
 * Result of a gallery images request, delivered on the main thread.
 */
public interface ImagesCallback {

    void onSuccess(List<NewsImage> images);

    /**
     * Called when the request fails, with Volley's error describing the cause.
     */
    void onError(VolleyError error);
}
