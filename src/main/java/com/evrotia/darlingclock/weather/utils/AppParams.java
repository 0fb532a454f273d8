package com.evrotia.darlingclock.weather.utils;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The common parameters sent with every weather and city request, and the servers' address.
 */
public class AppParams {

    /**
     * Base address of the weather and city servers (outside services). Runs and tests point it
     * elsewhere through ServerUrls.BASE_URL, e.g. "http://127.0.0.1:8080".
     */
    public static String SERVER_URL = "https://weather-service.example";

    /** Protocol version of the requests. */
    private static final String PROTOCOL_VERSION = "1.0";

    public final String lang;
    public final String sys;
    public final String ps;

    private AppParams(String lang, String sys, String ps) {
        this.lang = lang;
        this.sys = sys;
        this.ps = ps;
    }

    /**
     * The parameters for this device: the user's language (e.g. "en_US"), the system version and
     * the protocol version.
     */
    public static AppParams getParams(Context context) {
        // The language the app's resources are shown in; the default locale is used when the
        // configuration has none.
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Locale.toString joins language and country with an underscore, e.g. "en_US"; a locale
        // with only a language gives "en".
        return new AppParams(locale.toString(), Build.VERSION.RELEASE, PROTOCOL_VERSION);
    }

    /**
     * As JSON: {"lang":..., "sys":..., "ps":...}.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        // JSONObject.put throws only for a null name or a NaN or infinite number, neither of which
        // occurs here; a null value drops that key from the JSON.
        try {
            json.put("lang", lang);
            json.put("sys", sys);
            json.put("ps", ps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
