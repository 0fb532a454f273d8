// Stand-in for the GOMO HTTP client's com.gomo.http.request.Request (an outside library no registry
// serves): one HTTP request (method, URL, headers, body, timeouts).
package com.gomo.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    public static final int DEFAULT_CONNECT_TIMEOUT = 15000;
    public static final int DEFAULT_READ_TIMEOUT = 15000;

    /** Builds a request; HttpRequests.get() and post() give one with the method set. */
    public static class Builder {
        private final String method;
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<String, String>();
        private String postBody;
        private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
        private int readTimeout = DEFAULT_READ_TIMEOUT;

        public Builder(String method) {
            this.method = method;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /** The body of a POST, sent as a form (application/x-www-form-urlencoded). */
        public Builder postBody(String postBody) {
            this.postBody = postBody;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Request build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final String postBody;
    private final int connectTimeout;
    private final int readTimeout;

    private Request(Builder builder) {
        method = builder.method;
        url = builder.url;
        headers = new LinkedHashMap<String, String>(builder.headers);
        postBody = builder.postBody;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getPostBody() {
        return postBody;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
