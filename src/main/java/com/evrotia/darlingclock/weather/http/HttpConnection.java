package com.evrotia.darlingclock.weather.http;

import android.content.Context;

import com.evrotia.darlingclock.weather.utils.NetworkUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP connection to the weather or city server. Use it for one request, then close it.
 */
public class HttpConnection {

    private static final int TIMEOUT_MILLIS = 15000;

    private HttpURLConnection connection;

    /**
     * Whether a request can go out now (a network is connected).
     */
    public boolean isNetworkReady(RequestState state, Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }

    /**
     * Sends the GET request and returns the response body, or null when the server cannot be
     * reached or does not answer 200.
     */
    public InputStream openStream(String url, HttpRequest request, RequestState state) {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("GET");
            // getResponseCode sends the request. On 200 the connection stays open for the caller
            // to read, and the caller must call close() afterwards.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return connection.getInputStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any other code or an IOException closes the connection here and yields null.
        close();
        return null;
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
            // Cleared so a second close() does nothing.
            connection = null;
        }
    }
}
