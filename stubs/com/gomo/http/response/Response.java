// Stand-in for the GOMO HTTP client's com.gomo.http.response.Response (an outside library no
// registry serves): a server's answer, its status code and body text.
package com.gomo.http.response;

public class Response {

    private final int code;
    private final String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /** Whether the status code is 2xx. */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public String body() {
        return body;
    }
}
