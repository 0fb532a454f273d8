/*
 * Holds the screen_flash and led_flash switches of an A/B test, plus the test id, in one
 * SharedPreferences file. readFromJson takes the first cfgs entry from a server reply and saves it
 * together with an update timestamp. isValid reloads the stored values only when that timestamp
 * exists. refresh instead marks that defaults are in use and an update is pending. isScreenFlash
 * and isLedFlash read the stored strings as on or off.
 */
package com.evrotia.darlingclock.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.LogUtils2;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ab测试配置
 *
 */
public class AbTestConfig extends BaseModel {

    /**
     * "-1" means no test id is stored yet, and isValid falls back to the same value when the key
     * is missing.
     */
    private String abTestId = "-1";
    private String screenFlash = "0";
    private String ledFlash = "0";
    private boolean pendingUpdate = false;
    private boolean defaulted = false;

    /**
     * Each key gets its own edit and apply; the update time is written last and is the marker
     * isValid checks.
     */
    public void saveToPrefs () {
        SharedPreferences sp = PrefsUtil.getPreferences(getPrefsName());
        sp.edit().putString("sprefe_screen_switch", screenFlash).apply();
        sp.edit().putString("sprefe_led_switch", ledFlash).apply();
        sp.edit().putString("ad_ab_test_id", abTestId).apply();
        sp.edit().putLong(getUpdateTimeKey(), Calendar.getInstance().getTimeInMillis()).apply();
    }

    @Override
    public boolean isValid () {
        SharedPreferences sp = PrefsUtil.getPreferences(getPrefsName());
        long lastUpdateTime = sp.getLong(getUpdateTimeKey(), -1);
        // -1 means the timestamp was never saved, so nothing is loaded, the field values stay as
        // they are and the caller gets false.
        if (lastUpdateTime != -1) {
            // A missing flag loads as the empty string, which the flash getters treat as off.
            screenFlash = sp.getString("sprefe_screen_switch", "");
            ledFlash = sp.getString("sprefe_led_switch", "");
            abTestId = sp.getString("ad_ab_test_id", "-1");
            pendingUpdate = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void refresh () {
        LogUtils2.debug("ABConfig", "设置为默认的配置");
        defaulted = true;
        pendingUpdate = true;
    }

    public String getPrefsName () {
        return "sprefe_call_reminder_name";
    }

    public String getUpdateTimeKey () {
        return "preference_call_reminder_update_time";
    }

    @Override
    public void start () {
        super.start();
    }

    @Override
    public void stop () {
        super.stop();
    }

    @Override
    public void reset () {
        super.reset();
    }

    @Override
    public void release () {
        super.release();
    }

    @Override
    public void readFromJson (JSONObject json) throws JSONException {
        // An absent or empty abtest_id skips the whole update, so the stored values are kept.
        String selectedKey = json.optString("abtest_id");
        if (!TextUtils.isEmpty(selectedKey)) {
            JSONArray cfgArray = json.getJSONArray("cfgs");
            // Only the first cfgs entry is read; get(0) throws JSONException on an empty array,
            // before anything is saved.
            JSONObject cfgObject = (JSONObject) cfgArray.get(0);
            screenFlash = cfgObject.optString("screen_flash");
            ledFlash = cfgObject.optString("led_flash");
            setSelectedKey(selectedKey);
            // Clears the pending flag that refresh sets, since real values are now stored.
            setEnabled(false);
            LogUtils2.debug("ABConfig", "更新服务器配置=" + cfgObject.toString());
            saveToPrefs();
        }
    }

    @Override
    public String getSelectedKey () {
        return abTestId;
    }

    @Override
    public void setSelectedKey (String key) {
        abTestId = key;
    }

    @Override
    public boolean isEnabled () {
        return pendingUpdate;
    }

    @Override
    public void setEnabled (boolean enabled) {
        pendingUpdate = enabled;
    }

    public boolean isScreenFlash () {
        // Only the exact string "1" counts as on; "0", "" or any other value is off.
        return screenFlash.equals("1");
    }

    public boolean isLedFlash () {
        return ledFlash.equals("1");
    }
}
