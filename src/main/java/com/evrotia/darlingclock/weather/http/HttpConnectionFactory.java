package com.evrotia.darlingclock.weather.http;

/**
 * Makes the connections for weather and city requests.
 */
public class HttpConnectionFactory {

    /**
     * Always a new object, since one HttpConnection serves one request.
     */
    public static HttpConnection create() {
        return new HttpConnection();
    }
}
