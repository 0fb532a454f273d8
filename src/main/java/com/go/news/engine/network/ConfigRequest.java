/*
 * Wraps a Volley request so that one listener receives the raw response text, which suits answers
 * the caller parses itself. A JSON string can go along as the request body, and the request can be
 * queued through RequestManager.add like any other.
 */
package com.go.news.engine.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A request whose answer is the body as text. The answer is read as UTF-8 unless the response
 * names another charset; a request body, when given, is sent as UTF-8 JSON.
 */
public class ConfigRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    private final String mJsonBody;

    public ConfigRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        // A null body keeps the base request's default content type and body.
        this(method, url, null, listener, errorListener);
    }

    public ConfigRequest(int method, String url, String jsonBody, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mJsonBody = jsonBody;
    }

    @Override
    public String getBodyContentType() {
        // JSON content type only when a body string was given.
        return mJsonBody != null ? "application/json; charset=utf-8" : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mJsonBody == null) {
            return super.getBody();
        }
        try {
            return mJsonBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8, so this fallback exists only because getBytes(String)
            // declares the checked exception.
            return mJsonBody.getBytes();
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // A header like "text/plain; charset=ISO-8859-1" decodes as ISO-8859-1; without a
            // charset parameter, UTF-8 is used.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener is allowed; the text is then dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
