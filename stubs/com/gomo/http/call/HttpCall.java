// Stand-in for the GOMO HTTP client's com.gomo.http.call.HttpCall (an outside library no registry
// serves): one request and its callback, made over HttpURLConnection when the dispatcher runs it.
package com.gomo.http.call;

import com.gomo.http.HttpCallback;
import com.gomo.http.request.Request;
import com.gomo.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpCall implements Runnable {

    private final Request request;
    private final HttpCallback callback;

    public HttpCall(Request request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    /** Makes the request and hands the answer, or the failure, to the callback. */
    @Override
    public void run() {
        Response response;
        try {
            response = execute();
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
            return;
        }
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    private Response execute() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getPostBody() != null) {
                byte[] body = request.getPostBody().getBytes("UTF-8");
                connection.setDoOutput(true);
                if (!request.getHeaders().containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(code, in == null ? null : readText(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String readText(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
