package com.go.news.engine.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.go.news.NewsSDK;

/**
 * The news module's request queue, made on first use with NewsSDK's context.
 */
public class RequestManager {

    private RequestQueue mQueue;

    private static final class InstanceHolder {
        private static final RequestManager INSTANCE = new RequestManager();
    }

    private RequestManager() {

    }

    public static RequestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Locked so that concurrent first calls make only one queue. NewsSDK's context must be set by
     * the first request.
     */
    private synchronized RequestQueue getQueue() {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(NewsSDK.getContext());
        }
        return mQueue;
    }

    /**
     * Without a tag, cancelAll cannot reach the request.
     */
    public <T> Request<T> add(Request<T> request) {
        return getQueue().add(request);
    }

    /**
     * Adds the request under a tag, so that cancelAll(tag) can cancel it.
     */
    public <T> Request<T> add(Request<T> request, String tag) {
        request.setTag(tag);
        return getQueue().add(request);
    }

    /**
     * Cancels every queued or running request with this tag; their callbacks are not called.
     */
    public void cancelAll(String tag) {
        getQueue().cancelAll(tag);
    }
}
