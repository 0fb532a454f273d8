/*
 * Holds two reminder modes of the alarm A/B test, one for getting-up alarms and one for other
 * alarms, chosen per cfgs entry by clock_type. readFromJson also triggers the StatisticsReporter
 * basic-info upload before applying the entries, and it saves after each entry. isValid reloads
 * both modes when the update timestamp exists and then rewrites that timestamp with the current
 * time. refresh resets both modes to 0 and sets the inherited enabled field.
 */
package com.evrotia.darlingclock.model;

import android.content.SharedPreferences;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.statistics.StatisticsReporter;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闹钟提醒ab配置
 *
 */
public class ReminderConfig extends BaseModel {

    private static String testIdSecondary = "44";
    private static String testIdPrimary = "90";

    public static String reminderNamePrefix = "preference_reminder_name";
    public static String updateTimeKey = "preference_reminder_update_time";
    private static String abTestIdKey = "ad_ab_test_id";
    private static String getUpModeKey = "ab_getUp_reminder_mode";
    private static String noGetUpModeKey = "ab_noGetUp_reminder_mode";

    private static int defaultMode = 1;
    private static int maxCount = 999;
    /**
     * 0 is both the fallback when nothing is stored and the value that refresh restores.
     */
    private int getUpMode = 0;
    private int noGetUpMode = 0;

    public int getGetUpMode () {
        return getUpMode;
    }

    public int getNoGetUpMode () {
        return noGetUpMode;
    }

    public void saveToPrefs () {
        SharedPreferences sp = PrefsUtil.getPreferences(getPrefsName());
        sp.edit().putInt(getUpModeKey, getUpMode).apply();
        sp.edit().putInt(noGetUpModeKey, noGetUpMode).apply();
        // Written last; isValid checks for this key before loading the modes.
        sp.edit().putLong(getUpdateTimeKey(), Calendar.getInstance().getTimeInMillis()).apply();
    }

    @Override
    public boolean isValid () {
        SharedPreferences sp = PrefsUtil.getPreferences(getPrefsName());
        long lastUpdateTime = sp.getLong(getUpdateTimeKey(), -1);
        if (lastUpdateTime != -1) {
            getUpMode = sp.getInt(getUpModeKey, 0);
            noGetUpMode = sp.getInt(noGetUpModeKey, 0);
            // Because the timestamp is rewritten on every successful load, it records the last
            // check rather than the last server update.
            sp.edit().putLong(getUpdateTimeKey(), Calendar.getInstance().getTimeInMillis())
                    .apply();
            // Clears the enabled field inherited from BaseModel; refresh sets it back to true.
            enabled = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void refresh () {
        LogUtils2.debug("ABConfig", "设置为默认的配置");
        getUpMode = 0;
        noGetUpMode = 0;
        enabled = true;
    }

    public String getPrefsName () {
        return reminderNamePrefix;
    }

    public String getUpdateTimeKey () {
        return ReminderConfig.updateTimeKey;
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
        // getJSONArray throws JSONException if cfgs is missing, which happens before the upload
        // below.
        JSONArray cfgArray = json.getJSONArray("cfgs");
        // Assigns the selectedKey field inherited from BaseModel; a missing abtest_id gives the
        // empty string.
        selectedKey = json.optString("abtest_id");
        // Runs every time a server reply is parsed, before any mode changes.
        StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                .uploadBasicInfo();
        for (int i = 0; i < cfgArray.length(); i++) {
            JSONObject cfgObject = (JSONObject) cfgArray.get(i);
            // clock_type picks which of the two modes remind_mode is stored in
            int clockType = cfgObject.optInt("clock_type");
            // getInt throws if remind_mode is missing, which ends the loop; entries handled before
            // it are already saved.
            int remindMode = cfgObject.getInt("remind_mode");
            // For example, [{clock_type:1,remind_mode:3},{clock_type:2,remind_mode:2}] stores 3
            // and 2. Any other clock_type changes nothing but is still followed by a save.
            if (clockType == 1) {
                getUpMode = remindMode;
            } else if (clockType == 2) {
                noGetUpMode = remindMode;
            }
            // Saves after each entry, so a later entry with the same clock_type overwrites the
            // earlier one.
            saveToPrefs();
            LogUtils2.debug("ABConfig", "更新服务器配置=" + cfgObject.toString());
        }
    }
}
