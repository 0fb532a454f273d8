/*
 * Asks a server for the city at a GPS position and parses the JSON reply into City objects.
 * fetchCities builds an HttpRequest carrying the encoded latitude and longitude plus an encoded
 * JSON block of language and OS release. It opens the request through the connection from
 * HttpConnectionFactory, decodes the UTF-8 body with PayloadCodec and hands the text to
 * parseCities. The RequestState passed in is shared by both methods, which write its status and
 * timestamps, so the caller can inspect it afterwards to see how far the request got.
 */
package com.evrotia.darlingclock.weather.location;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.PayloadCodec;
import com.evrotia.darlingclock.weather.model.City;
import com.evrotia.darlingclock.weather.http.HttpConnection;
import com.evrotia.darlingclock.weather.http.HttpConnectionFactory;
import com.evrotia.darlingclock.weather.http.HttpRequest;
import com.evrotia.darlingclock.weather.http.RequestState;
import com.evrotia.darlingclock.weather.http.StreamUtils;
import com.evrotia.darlingclock.weather.utils.AppParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The http request for city.
 */
public class CityApi {

    /**
     * Appends parsed cities to the given list and records the server's result code on cityHelper.
     * A missing "result" field counts as 1, and 1 is the only value that stamps the success time
     * and reads the "cities" array; any other value leaves the list unchanged. Malformed JSON is
     * only printed, and the status is then left as it was.
     */
    private static void parseCities(List<City> cities, String jsonString,
            boolean isCurrent, RequestState cityHelper) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jsonObject) {
            int result = jsonObject.optInt("result", 1);
            cityHelper.setStatus(result);
            if (result == 1) {
                cityHelper.setSuccessTime(SystemClock.elapsedRealtime());
                JSONArray jsaCities = jsonObject.optJSONArray("cities");
                if (null != jsaCities) {
                    JSONObject jsoCity = null;
                    City city = null;
                    int num = jsaCities.length();
                    for (int i = 0; i < num; i++) {
                        // A new City is made on each pass but is added only when the element is a
                        // JSON object; any missing field becomes "--".
                        city = new City();
                        jsoCity = jsaCities.optJSONObject(i);
                        if (null != jsoCity) {
                            city.setCityId(jsoCity.optString("cityId", "--"));
                            city.setCityName(jsoCity.optString("city", "--"));
                            city.setOldId(jsoCity.optString("oldId", "--"));
                            city.setState(jsoCity.optString("state", "--"));
                            city.setCountry(jsoCity.optString("country", "--"));
                            city.setTimeZone(jsoCity.optString("timeZone", "--"));
                            cities.add(city);
                        }
                        // With isCurrent the loop ends after the first element even if nothing was
                        // added, so an array whose first entry is not an object yields an empty
                        // list.
                        if (isCurrent) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * To fetch the cities.
     */
    public static List<City> fetchCities(Context context, Location location,
            RequestState cityHelper, String lang) {
        // Stays null unless a stream was opened and its body decoded. Null therefore means no
        // usable response arrived, while an empty list means the server answered without a usable
        // city.
        List<City> result = null;
        String requestUrl = AppParams.SERVER_URL + "/api/citypry/gps";
        String params = null;
        HttpRequest httpRequest = new HttpRequest(requestUrl);
        try {
            // Coordinates are joined as "lat,lng", for example "48.85,2.35", then encoded. If this
            // throws, the request goes ahead without a latlng parameter.
            StringBuilder latlng = new StringBuilder();
            latlng.append(location.getLatitude()).append(",")
            .append(location.getLongitude());
            String strlatlng = PayloadCodec.encode(latlng.toString());
            httpRequest.addParam("latlng", strlatlng);
        } catch (Exception e) {
            LogUtils2.warn("MyLocation", "request: " + e.getMessage());
        }
        // Begin to add params.
        try {
            // "sys" carries the Android release string and "ps" is a fixed value; encoding
            // failures are logged and the request continues without "params".
            JSONObject jsoParams = new JSONObject();
            jsoParams.put("lang", lang);
            jsoParams.put("sys", Build.VERSION.RELEASE);
            jsoParams.put("ps", "1.0");
            params = jsoParams.toString();
            httpRequest.addParam("params", PayloadCodec.encode(params));
            LogUtils2.debug("MyLocation", "The parms is: " + params);
        } catch (JSONException e) {
            LogUtils2.error("MyLocation", "request: " + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils2.error("MyLocation", "request: " + e.getMessage(), e);
        }
        try {
            // The full URL is built here; if it cannot be built, the method returns null before
            // touching cityHelper or the network.
            params = httpRequest.getUrl();
        } catch (UnsupportedEncodingException e) {
            LogUtils2.error("MyLocation", "request: " + e.getMessage(), e);
            params = null;
        }
        LogUtils2.debug("MyLocation", "requestUrl is: " + params);
        if (null == params) {
            return result;
        }
        // The status is set before isNetworkReady, which also receives cityHelper.
        cityHelper.setStatus(8);
        HttpConnection httpConnection = HttpConnectionFactory.create();
        if (httpConnection.isNetworkReady(cityHelper, context)) {
            // The start time and the success time set in parseCities both come from
            // elapsedRealtime, so their difference is the request duration.
            cityHelper.setStartTime(SystemClock.elapsedRealtime());
            InputStream inputStream = httpConnection.openStream(params, httpRequest, cityHelper);
            String responseStr = null;
            if (null != inputStream) {
                try {
                    // If this method fails the response will be
                    // discarded.
                    String strResponse;
                    // Read or decode failures are only logged, leaving responseStr null so no list
                    // is created.
                    String response = StreamUtils.readString(inputStream, "UTF-8");
                    strResponse =
                            PayloadCodec.decode(response);
                    LogUtils2.debug("MyLocation", "response is: " + strResponse);
                    responseStr = strResponse;
                } catch (IOException e) {
                    LogUtils2.error("MyLocation", "response error: " + e.getMessage(), e);
                } catch (Exception e) {
                    LogUtils2.error("MyLocation", "response error: " + e.getMessage(), e);
                } finally {
                    // The stream is closed on every path once it was opened, including after a
                    // decode failure.
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        LogUtils2.error("MyLocation", "response error: " + e.getMessage(), e);
                    }
                }

                if (responseStr != null) {
                    result = new ArrayList<City>();
                    // isCurrent is true here, so at most one city is added.
                    parseCities(result, responseStr, true, cityHelper);
                }
            } else {
                LogUtils2.warn("MyLocation", "response is null.");
            }

            // Runs whether or not a stream came back; when the network is not ready, no connection
            // is opened and close is skipped.
            httpConnection.close();
        }
        return result;
    }
}
