package com.evrotia.darlingclock.data;

import android.content.SharedPreferences;

import com.evrotia.darlingclock.Utils.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last answer of the upgrade server, kept in preferences: the newest version and where to get
 * it, and the list of recommended themes that comes with it.
 */
public class UpgradeCache {

    private static final String PREFS_NAME = "upgrade_cache";
    private static final String KEY_RESPONSE = "response";
    private static final String KEY_SHOWN_VERSION = "shown_version_code";

    /**
     * Created when the class loads; all state lives in the preferences.
     */
    private static final UpgradeCache instance = new UpgradeCache();

    public static UpgradeCache getInstance() {
        return instance;
    }

    private UpgradeCache() {
    }

    /**
     * Stores the server's answer; it must be a JSON object.
     */
    public void save(String response) throws JSONException {
        // Parsed only to check it. Text that is not a JSON object throws here and the old answer
        // stays.
        new JSONObject(response);
        getPrefs().edit().putString(KEY_RESPONSE, response).apply();
    }

    public int getLatestVersionCode() {
        // 0 when nothing is cached or the key is missing.
        return getResponse().optInt("versionCode", 0);
    }

    public String getLatestVersionName() {
        return getResponse().optString("versionName", "");
    }

    public String getDetail() {
        return getResponse().optString("detail", "");
    }

    public String getDownloadUrl() {
        return getResponse().optString("url", "");
    }

    /**
     * The recommended themes as a JSON array text, or "" when none are cached.
     */
    public String getThemeListJson() {
        JSONArray themes = getResponse().optJSONArray("themes");
        // Only a missing or non-array "themes" gives ""; an empty array gives "[]".
        return themes == null ? "" : themes.toString();
    }

    /**
     * The newest version the user has already been told about.
     */
    public int getShownVersionCode() {
        // 0 until first set.
        return getPrefs().getInt(KEY_SHOWN_VERSION, 0);
    }

    public void setShownVersionCode(int versionCode) {
        getPrefs().edit().putInt(KEY_SHOWN_VERSION, versionCode).apply();
    }

    private JSONObject getResponse() {
        String response = getPrefs().getString(KEY_RESPONSE, "");
        try {
            // Empty or unreadable stored text reads as an empty object, so every getter falls back
            // to its default.
            return response.isEmpty() ? new JSONObject() : new JSONObject(response);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private SharedPreferences getPrefs() {
        return PrefsUtil.getPreferences(PREFS_NAME);
    }
}
