/*
 * Looks up cities matching a free-text query on the weather server and hands the parsed matches to
 * a single listener. search() does the cheap checks on the calling thread and builds the request,
 * then reads, decodes and parses the reply on a pooled worker thread. parseCities() turns the JSON
 * into a CityResult and records the outcome in the shared RequestState. The listener should be set
 * before search() is called, because each outcome is delivered only to whatever listener is set at
 * that moment.
 */
package com.evrotia.darlingclock.weather.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jb.ga0.commerce.util.Machine;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.PayloadCodec;
import com.evrotia.darlingclock.weather.http.HttpConnection;
import com.evrotia.darlingclock.weather.http.HttpConnectionFactory;
import com.evrotia.darlingclock.weather.http.HttpRequest;
import com.evrotia.darlingclock.weather.http.RequestState;
import com.evrotia.darlingclock.weather.http.StreamUtils;
import com.evrotia.darlingclock.weather.model.City;
import com.evrotia.darlingclock.weather.model.CityResult;
import com.evrotia.darlingclock.weather.utils.AppParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索指定城市
 */
public class CitySearcher {
    /**
     * Read again at every callback rather than captured once, so a listener swapped or cleared
     * mid-search affects that search; when null, results are silently dropped.
     */
    private CitySearchListener listener;

    /**
     * An empty or null query returns at once without any callback; every other path ends in
     * exactly one onResult call, except when the built URL is null.
     */
    public void search(final String pQueryString, final Context pContext) {
        if (TextUtils.isEmpty(pQueryString)) {
            return;
        }

        // One RequestState travels through the whole search and is handed to the listener; it
        // starts at status 8 and only parseCities() moves it to 0 or 1.
        final RequestState state = new RequestState();
        state.setStatus(8);
        // Failing this connectivity check reports a null result synchronously, on the caller's
        // thread, before any request is built.
        if (!Machine.isNetworkOK(pContext)) {
            // 没有网络，出错
            if (listener != null) {
                listener.onResult(null, state);
            }
            return;
        }

        try {
            // Any exception thrown while building the request or opening the connection lands in
            // the outer catch and becomes a null result.
            final HttpRequest request = buildSearchRequest(pContext, pQueryString);
            final String url = request.getUrl();
            LogUtils2.d("CitySearch", "url: " + url);
            if (url == null) {
                return;
            }

            state.setStatus(8);
            final HttpConnection connection = HttpConnectionFactory.create();
            if (connection.isNetworkReady(state, pContext)) {
                state.setStartTime(SystemClock.elapsedRealtime());
                // The network read runs on the shared AsyncTask pool, so onResult from here on is
                // called on that worker thread, not on the caller's thread.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

                    @Override
                    public void run() {
                        final InputStream inputStream = connection.openStream(url,
                                request, state);
                        if (inputStream != null) {

                            // Set only after a listener has received a parsed result; it stops the
                            // null-result callback further down from firing a second time for the
                            // same search.
                            boolean hasResponse = false;
                            String response = null;
                            try {
                                // The body is read as UTF-8 text and then passed through
                                // PayloadCodec.decode before it is treated as JSON; a failure in
                                // either step leaves response null.
                                response = PayloadCodec.decode(StreamUtils.readString(
                                        inputStream, "UTF-8"));

                                LogUtils2.d("CitySearch", "response is: " + response);

                            } catch (IOException e) {
                                LogUtils2.e("CitySearch", "response error: " + e.getMessage(), e);
                            } catch (Exception e) {
                                LogUtils2.e("CitySearch", "response error: " + e.getMessage(), e);
                            }

                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    final CityResult cityResult = parseCities(response,
                                            state);
                                    if (listener != null) {
                                        listener.onResult(cityResult, state);
                                    }
                                    hasResponse = true;
                                } catch (JSONException e) {
                                    LogUtils2.e("CitySearch", "response error: " + e.getMessage(), e);
                                } catch (UnsupportedEncodingException e) {
                                    LogUtils2.e("CitySearch", "response error: " + e.getMessage(), e);
                                }

                            }

                            // The stream is closed before the failure callback, so it is released
                            // even when parsing failed.
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                LogUtils2.e("CitySearch", "response error: " + e.getMessage(), e);
                            }

                            if (!hasResponse) {
                                if (listener != null) {
                                    listener.onResult(null, state);
                                }
                            }
                        } else {
                            LogUtils2.w("CitySearch error", "inputStream is null.");
                            if (listener != null) {
                                listener.onResult(null, state);
                            }
                        }

                        connection.close();
                    }
                });

            } else {
                // 没有网络，出错
                LogUtils2.w("CitySearch error", "no network.");
                if (listener != null) {
                    listener.onResult(null, state);
                }

            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onResult(null, state);
            }
        }
    }

    public void setListener(CitySearchListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null unless head.result is 1. A result of 0 also sets the status to 0; any other
     * code leaves the status unchanged. A JSONException part-way through, such as a missing field,
     * escapes before the status is set to 1, so the caller reports a null result.
     */
    private CityResult parseCities(String jsonData, RequestState state)
            throws JSONException, UnsupportedEncodingException {
        CityResult result = null;

        final JSONObject root = new JSONObject(jsonData);
        final JSONObject headObject = root.getJSONObject("head");
        final int resultCode = headObject.getInt("result");
        if (resultCode == 0) {
            state.setStatus(0);
        }

        if (resultCode == 1) {
            result = new CityResult();
            final JSONArray citiesArray = root.getJSONArray("cities");
            if (citiesArray != null) {
                final int count = citiesArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject cityObject = citiesArray.getJSONObject(i);

                    String cityName = cityObject.getString("city");
                    String cityId = cityObject.getString("cityId");
                    String stateName = cityObject.getString("state");
                    String countryName = cityObject.getString("country");
                    String timeZone = cityObject.getString("timeZone");
                    // For city "Springfield", state "IL" and country "US", the display name
                    // becomes "Springfield, IL, (US)".
                    String displayName = cityName + ", " + stateName + ", (" + countryName + ")";

                    result.getCities().add(
                            new City(cityId, cityName, stateName,
                                    countryName, timeZone, displayName));

                }
            }

            final String moreString = root.getString("more");
            // The server signals "no further page" with the literal text NULL in any letter case;
            // any other value is kept and hasMore becomes true.
            if (!moreString.equalsIgnoreCase("NULL")) {
                result.setMore(moreString);
                result.setHasMore(true);
            } else {
                result.setMore(null);
                result.setHasMore(false);
            }
            // Status 1 is recorded only after every city and the "more" field have parsed.
            state.setStatus(1);
        }
        return result;
    }

    /**
     * The query string travels as parameter "k", next to the shared parameters from AppParams, on
     * the server's /api/city/search path.
     */
    private HttpRequest buildSearchRequest(final Context pContext,
            final String pQueryString) {
        HttpRequest httpRequest = new HttpRequest(
                AppParams.SERVER_URL + "/api/city/search");
        httpRequest.addCommonParams(pContext,
                AppParams.getParams(pContext));
        httpRequest.addParam("k", pQueryString);

        return httpRequest;
    }

    public interface CitySearchListener {
        void onResult(CityResult result, RequestState state);
    }
}
