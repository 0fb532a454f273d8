/*
 * Stores two switches of the rating A/B test, rateState from guide_switch and virtualEnable from
 * score_switch, with the test id in their own SharedPreferences file. readFromJson turns each cfgs
 * entry into these flags and saves them, so the last entry's values remain. isValid reloads them
 * once the update timestamp exists and clears the inherited enabled field. refresh sets rateState
 * from isVirtualAvailable and sets enabled to true. This class does not override getSelectedKey,
 * setSelectedKey, isEnabled or setEnabled, so those come from BaseModel.
 */
package com.evrotia.darlingclock.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.LogUtils2;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评分ab配置
 *
 */
public class RateConfig extends BaseModel {

    private static String testIdSecondary = "44";
    private static String testIdPrimary = "45";

    public static String rateNamePrefix = "preference_rate_name";
    /**
     * Same key text as in GetUpConfig, but it is read only from this class's own preferences file.
     */
    public static String updateTimeKey = "preference_update_time";
    private static String abTestIdKey = "ad_ab_test_id";
    private static String rateStateKey = "preference_rate_state";
    private static String virtualEnableKey = "preference_virtual_enable";

    private static int defaultMode = 1;
    private static int maxCount = 999;
    private String abTestId = "-1";
    /**
     * Both flags stay false until isValid loads them or readFromJson sets them from the server.
     */
    private boolean rateState = false;
    private boolean virtualEnable = false;

    public boolean getRateState () {
        return rateState;
    }

    public void setRateState (boolean b) {
        this.rateState = b;
    }

    public boolean getVirtualEnable () {
        return virtualEnable;
    }

    public void setVirtualEnable (boolean b) {
        this.virtualEnable = b;
    }

    public void saveToPrefs () {
        SharedPreferences sp = PrefsUtil.getPreferences(getPrefsName());
        sp.edit().putBoolean(rateStateKey, rateState).apply();
        sp.edit().putString(abTestIdKey, abTestId).apply();
        sp.edit().putBoolean(virtualEnableKey, virtualEnable).apply();
        // Written last; its presence is what isValid tests before loading the flags.
        sp.edit().putLong(getUpdateTimeKey(), Calendar.getInstance().getTimeInMillis()).apply();
    }

    @Override
    public boolean isValid () {
        SharedPreferences sp = PrefsUtil.getPreferences(getPrefsName());
        long lastUpdateTime = sp.getLong(getUpdateTimeKey(), -1);
        if (lastUpdateTime != -1) {
            rateState = sp.getBoolean(rateStateKey, false);
            abTestId = sp.getString(abTestIdKey, "-1");
            virtualEnable = sp.getBoolean(virtualEnableKey, false);
            // Writes the enabled field inherited from BaseModel directly; refresh sets the same
            // field to true.
            enabled = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void refresh () {
        LogUtils2.debug("ABConfig", "设置为默认的配置");
        // isVirtualAvailable returns false, so rateState is false after refresh.
        rateState = isVirtualAvailable(DarlingAlarmApp.getInstance().getApplicationContext());
        enabled = true;
    }

    private boolean isVirtualAvailable (Context context) {
        // Ignores the context and always returns false.
        return false;
    }

    public String getPrefsName () {
        return rateNamePrefix;
    }

    public String getUpdateTimeKey () {
        return RateConfig.updateTimeKey;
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
        // An absent or empty abtest_id means no entry is read and nothing is saved.
        String selectedKey = json.optString("abtest_id");
        if (!TextUtils.isEmpty(selectedKey)) {
            JSONArray cfgArray = json.getJSONArray("cfgs");
            for (int i = 0; i < cfgArray.length(); i++) {
                JSONObject cfgObject = (JSONObject) cfgArray.get(i);
                // optInt gives 0 when a switch is missing, which maps to false; only 1 maps to
                // true.
                int guideSwitch = cfgObject.optInt("guide_switch");
                int scoreSwitch = cfgObject.optInt("score_switch");
                setRateState((guideSwitch == 1) ? true : false);
                setSelectedKey(selectedKey);
                // Assigned directly because saveToPrefs writes this field, while setSelectedKey
                // here is the one from BaseModel.
                abTestId = selectedKey;
                setVirtualEnable((scoreSwitch == 1) ? true : false);
                setEnabled(false);
                // Saved inside the loop, so each entry overwrites the one before; with two
                // entries, the second one's switches persist.
                saveToPrefs();
                LogUtils2.debug("ABConfig", "更新服务器配置=" + cfgObject.toString());
            }
        }
    }
}
