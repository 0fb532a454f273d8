// Stand-in for the GOMO HTTP client's com.gomo.http.HttpCallback (an outside library no registry
// serves): the result of a call, on the dispatcher's thread.
package com.gomo.http;

import com.gomo.http.response.Response;

public interface HttpCallback {

    /** The server answered (with any status code). */
    void onResponse(Response response);

    /** The request could not be made or its answer not read. */
    void onFailure(Exception e);
}
