package com.go.news.engine.callback;

import com.android.volley.VolleyError;

/**
 * Result of a request parsed into T, delivered on the main thread.
 */
public interface NetworkCallback<T> {

    void onSuccess(T result);

    /**
     * Called when the request fails, with Volley's error describing the cause.
     */
    void onFailure(VolleyError volleyError);
}
