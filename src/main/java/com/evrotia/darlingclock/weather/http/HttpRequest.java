package com.evrotia.darlingclock.weather.http;

import android.content.Context;

import com.evrotia.darlingclock.Utils.PayloadCodec;
import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.darlingclock.weather.utils.AppParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request to the weather or city server: the address and its query parameters.
 */
public class HttpRequest {

    private String url;
    /**
     * Insertion order is kept in the query. Adding a key again replaces its value but keeps its
     * first position.
     */
    private Map<String, String> params = new LinkedHashMap<String, String>();

    public HttpRequest(String url) {
        this.url = ServerUrls.of(url);
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Adds the common parameters as one "params" value, the PayloadCodec-encoded JSON
     * {"lang","sys","ps"}.
     */
    public void addCommonParams(Context context, AppParams appParams) {
        if (appParams == null) {
            // Without explicit params, they are built from the context.
            appParams = AppParams.getParams(context);
        }
        addParam("params", PayloadCodec.encode(appParams.toJson()));
    }

    /**
     * The address with the URL-encoded query, e.g. ".../search?k=paris".
     */
    public String getUrl() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder(url);
        // Appends to an existing query when the address already has one. For example,
        // ".../forecast" with params=X and cityId=5 becomes ".../forecast?params=X&cityId=5".
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> param : params.entrySet()) {
            // A null value drops the whole parameter rather than sending an empty one.
            if (param.getValue() == null) {
                continue;
            }
            builder.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            separator = '&';
        }
        return builder.toString();
    }
}
