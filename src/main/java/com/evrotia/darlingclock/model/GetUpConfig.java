/*
 * Stores one integer scheme for the get-up A/B test, together with its test id, in the
 * SharedPreferences file named by getUpNamePrefix. readFromJson writes each cfgs entry's scheme in
 * turn, so the last entry's value is what stays saved. isValid reloads the mode and id once an
 * update timestamp exists. refresh falls back to defaultMode and marks an update as pending.
 */
package com.evrotia.darlingclock.model;

import android.content.SharedPreferences;

import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.LogUtils2;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 起床ab配置
 *
 */
public class GetUpConfig extends BaseModel {

    private static String testIdSecondary = "44";
    private static String testIdPrimary = "39";

    public static String getUpNamePrefix = "preference_getup_name_";
    /**
     * Looked up only in this class's own preferences file, so the same key text used in another
     * file does not collide.
     */
    public static String updateTimeKey = "preference_update_time";
    private static String abTestIdKey = "ad_ab_test_id";

    private static String modeKey = "ab_getUp_methoed";

    /**
     * Used both by refresh and as the fallback when no mode is stored.
     */
    private static int defaultMode = 1;
    private static int maxCount = 999;
    private String abTestId = "-1";
    private boolean pendingUpdate = false;
    private boolean defaulted = false;
    private int count = 0;
    private int mode = 1;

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

    public void setMode (int m) {
        this.mode = m;
    }

    public void saveToPrefs () {
        SharedPreferences sp = PrefsUtil.getPreferences(getPrefsName());
        sp.edit().putInt(modeKey, mode).apply();
        sp.edit().putString(abTestIdKey, abTestId).apply();
        // Written last; its presence is what lets isValid return true.
        sp.edit().putLong(getUpdateTimeKey(), Calendar.getInstance().getTimeInMillis()).apply();
    }

    @Override
    public boolean isValid () {
        SharedPreferences sp = PrefsUtil.getPreferences(getPrefsName());
        long lastUpdateTime = sp.getLong(getUpdateTimeKey(), -1);
        if (lastUpdateTime != -1) {
            // Restores the saved scheme, or defaultMode if the key is missing, and clears the
            // pending flag.
            mode = sp.getInt(modeKey, defaultMode);
            abTestId = sp.getString(abTestIdKey, "-1");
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
        mode = defaultMode;
    }

    public String getPrefsName () {
        return getUpNamePrefix;
    }

    public String getUpdateTimeKey () {
        return GetUpConfig.updateTimeKey;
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
        // getJSONArray and get throw JSONException if cfgs or abtest_id is absent, so such a reply
        // stops before anything is saved.
        JSONArray cfgArray = json.getJSONArray("cfgs");
        String selectKey = json.get("abtest_id").toString();
        // Each entry overwrites mode and saves again. With cfgs [{scheme:2},{scheme:3}], the
        // stored mode ends as 3, and an empty array saves nothing.
        for (int i = 0; i < cfgArray.length(); i++) {
            JSONObject cfgObject = (JSONObject) cfgArray.get(i);
            // getInt throws if scheme is missing or not numeric, which ends the loop; entries
            // handled before it stay saved.
            setMode(cfgObject.getInt("scheme"));
            setSelectedKey(selectKey);
            setEnabled(false);
            saveToPrefs();
            LogUtils2.debug("ABConfig", "更新服务器配置=" + cfgObject.toString());
        }
    }

}
