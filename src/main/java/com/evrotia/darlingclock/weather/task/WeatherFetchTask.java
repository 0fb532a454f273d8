/*
 * Fetches one city's weather and fills it into the caller's WeatherData, reporting through
 * WeatherCallback on the calling thread. When caching is on, execute() first tries a process-wide
 * cache keyed by city id. Otherwise it builds an HttpRequest, reads the body through
 * HttpConnection and StreamUtils, decodes it with PayloadCodec and parses the JSON. A successful
 * fetch stores the WeatherData in the cache even when caching is off for this task, then calls
 * onWeatherReady before onSuccess. Failures end in onFailure, or in onNoResult when the server
 * answers without current weather.
 */
package com.evrotia.darlingclock.weather.task;

import android.content.Context;
import android.os.SystemClock;

import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.PayloadCodec;
import com.evrotia.darlingclock.weather.bean.CurrentCondition;
import com.evrotia.darlingclock.weather.bean.DailyWeather;
import com.evrotia.darlingclock.weather.bean.WeatherData;
import com.evrotia.darlingclock.weather.http.HttpConnection;
import com.evrotia.darlingclock.weather.http.HttpConnectionFactory;
import com.evrotia.darlingclock.weather.http.HttpRequest;
import com.evrotia.darlingclock.weather.http.RequestState;
import com.evrotia.darlingclock.weather.http.StreamUtils;
import com.evrotia.darlingclock.weather.utils.AppParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the weather of one city from the weather server and fills it into a WeatherData.
 * execute() works on the calling thread, so call it off the main thread.
 * <p>
 * Request: GET {AppParams.SERVER_URL}/api/weather/forecast?cityId=..&params=.. ; the answer (after
 * PayloadCodec) is JSON {"head":{"result":1}, "current":{"temp","high","low","type","desc"},
 * "forecasts":[{"date":"yyyy/MM/dd","high","low","type"}, ...]}, temperatures in Celsius.
 */
public class WeatherFetchTask {

    /** How long a cached answer is used when the cache is enabled. */
    private static final long CACHE_MILLIS = 30 * 60 * 1000;
    /**
     * Static, so all tasks share it, and guarded by its own monitor. It holds the very WeatherData
     * object each fetch filled, not a copy.
     */
    private static final Map<String, WeatherData> CACHE = new HashMap<String, WeatherData>();

    private Context context;
    private WeatherData weatherData;
    private WeatherCallback callback;
    private AppParams params;
    private boolean cacheEnabled;

    public WeatherFetchTask(Context context, WeatherData weatherData, WeatherCallback callback) {
        this.context = context;
        this.weatherData = weatherData;
        this.callback = callback;
    }

    public void setParams(AppParams params) {
        this.params = params;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void execute() {
        List<RequestState> states = new ArrayList<RequestState>();
        // A cache hit returns here with an empty state list, since no request was made.
        if (cacheEnabled && deliverCached(states)) {
            return;
        }

        RequestState state = new RequestState();
        states.add(state);
        // 8 marks a request in progress. It stays 8 when the fetch fails before the server's
        // result is read.
        state.setStatus(8);
        HttpConnection connection = HttpConnectionFactory.create();
        // Without a network the request is not attempted, and the state list holds only this
        // status-8 state.
        if (!connection.isNetworkReady(state, context)) {
            callback.onFailure(states);
            return;
        }

        String response = null;
        try {
            HttpRequest request = new HttpRequest(AppParams.SERVER_URL + "/api/weather/forecast");
            request.addCommonParams(context, params);
            request.addParam("cityId", weatherData.cityId);
            String url = request.getUrl();
            LogUtils2.d("WeatherModel", "weather url: " + url);
            state.setStartTime(SystemClock.elapsedRealtime());
            // Null means there was no 200 answer or no connection, which leaves response null.
            InputStream inputStream = connection.openStream(url, request, state);
            if (inputStream != null) {
                try {
                    response = PayloadCodec.decode(StreamUtils.readString(inputStream, "UTF-8"));
                } finally {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            LogUtils2.e("WeatherModel", "weather response error: " + e.getMessage(), e);
        } finally {
            connection.close();
        }
        // Covers both a null stream and an IOException while reading or decoding.
        if (response == null) {
            callback.onFailure(states);
            return;
        }

        try {
            JSONObject root = new JSONObject(response);
            int result = root.getJSONObject("head").getInt("result");
            state.setStatus(result);
            JSONObject current = root.optJSONObject("current");
            // result 1 without current means the server has no weather for the city; any other
            // result counts as a failure.
            if (result != 1 || current == null) {
                if (result == 1) {
                    callback.onNoResult(states);
                } else {
                    callback.onFailure(states);
                }
                return;
            }
            state.setSuccessTime(SystemClock.elapsedRealtime());
            // high and low fall back to temp when absent, type to 0 and desc to empty; a missing
            // temp throws and ends in onFailure. Example: {"temp":21.5} gives 21.5, 21.5, 21.5 and
            // type 0.
            weatherData.weather = new CurrentCondition((float) current.getDouble("temp"),
                    (float) current.optDouble("high", current.getDouble("temp")),
                    (float) current.optDouble("low", current.getDouble("temp")),
                    current.optInt("type", 0), current.optString("desc", ""));
            // Cleared so a reused WeatherData does not keep an earlier fetch's days. A missing
            // forecasts array leaves the list empty.
            weatherData.forecasts.clear();
            JSONArray forecasts = root.optJSONArray("forecasts");
            if (forecasts != null) {
                for (int i = 0; i < forecasts.length(); i++) {
                    JSONObject day = forecasts.getJSONObject(i);
                    weatherData.forecasts.add(new DailyWeather(day.getString("date"),
                            (float) day.getDouble("high"), (float) day.getDouble("low"),
                            day.optInt("type", 0)));
                }
            }
            // Set last, so the cache age in deliverCached counts from the moment parsing finished.
            weatherData.updateTime = System.currentTimeMillis();
        } catch (JSONException e) {
            LogUtils2.e("WeatherModel", "weather parse error: " + e.getMessage(), e);
            callback.onFailure(states);
            return;
        }

        synchronized (CACHE) {
            CACHE.put(weatherData.cityId, weatherData);
        }
        callback.onWeatherReady(weatherData, states);
        callback.onSuccess(states);
    }

    /**
     * Answers from the cache when it holds this city's weather younger than CACHE_MILLIS.
     */
    private boolean deliverCached(List<RequestState> states) {
        WeatherData cached;
        synchronized (CACHE) {
            cached = CACHE.get(weatherData.cityId);
        }
        // An age below zero means the clock now reads earlier than updateTime, and such an entry
        // is not used. Example: an entry saved 20 minutes ago is 1,200,000 ms old, under the
        // 1,800,000 limit, so it is served; at 31 minutes it is fetched again.
        long age = cached == null ? -1 : System.currentTimeMillis() - cached.updateTime;
        if (cached == null || age < 0 || age > CACHE_MILLIS) {
            return false;
        }
        // Copied before clearing because the cached object can be this task's own WeatherData;
        // clearing first would then empty the list being copied.
        List<DailyWeather> forecasts = new ArrayList<DailyWeather>(cached.forecasts);
        weatherData.weather = cached.weather;
        weatherData.forecasts.clear();
        weatherData.forecasts.addAll(forecasts);
        weatherData.updateTime = cached.updateTime;
        callback.onWeatherReady(weatherData, states);
        callback.onSuccess(states);
        return true;
    }
}
