// Stand-in for the GOMO HTTP client's com.gomo.http.HttpRequests (an outside library no registry
// serves): starts a request builder for a method.
package com.gomo.http;

import com.gomo.http.request.Request;

public class HttpRequests {

    public static Request.Builder get() {
        return new Request.Builder("GET");
    }

    public static Request.Builder post() {
        return new Request.Builder("POST");
    }
}
