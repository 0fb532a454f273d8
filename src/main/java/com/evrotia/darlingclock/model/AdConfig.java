/*
 * Keeps the ad settings for one ad position and decides whether an ad may be shown there. Server
 * data enters through readFromJson(), which fills one instance per "ad_pos" in a static map shared
 * by all instances and writes each one to a SharedPreferences file named after its position.
 * getAdConfigByPosition() hands out map entries, either creating one with built-in defaults from
 * refresh() or reloading stored values through isValid(). shouldShowAd() combines those settings
 * with per-day request and show counters, the last show time, the install time and a shared
 * fake-ad timestamp, which recordRequested(), recordShown() and updateLastShowTime() keep current.
 */
package com.evrotia.darlingclock.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.ad.RewardVideoConfig;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.module.channel.ChannelKeys;
import com.evrotia.darlingclock.module.statistics.InstallTimeUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig extends BaseModel {

    public static String adNamePrefix = "preference_ad_name_";
    public static String updateTimeKey = "preference_update_time";

    private static int defaultMaxValue = 999;
    private static int defaultOne = 1;

    private static String adAbTestSid = "162";
    private static String appSid = "92";

    private static String abTestIdKey = "ad_ab_test_id";
    private static String adPositionKey = "ad_position";
    private static String adEnableKey = "ad_enable";
    private static String adFirstCheckKey = "ad_first_check";

    private static String adStyleKey = "ad_style";
    private static String screenStartShowTimesKey = "screen_start_shows_ad_times";
    private static String adShowIntervalKey = "ad_show_interval";
    private static String maxAdShowTimesKey = "max_ad_show_times";
    private static String adOpenModeKey = "ad_open_mode";
    private static String adIdKey = "ad_id";

    private static String adCurrentShowTimesKey = "ad_current_show_times";
    private static String adCurrentRequestTimesKey = "ad_current_request_times";
    private static String adLastShowDateKey = "ad_last_show_date";
    private static String adRecordShowDateKey = "ad_record_show_date";
    private static String adRecordRequestDateKey = "ad_record_request_date";

    private static String adOperationMutableKey = "ad_operation_mutable";
    private static String adInitialModeKey = "ad_initial_mode";
    private static String adPlacePositionKey = "ad_place_position";
    private static String adCheckTime1Key = "ad_check_time_1";
    private static String adCheckTime2Key = "ad_check_time_2";

    private static String adCountryKey = "ad_country";
    private static String adCountry2Key = "ad_country_2";
    private static String adControlRatioKey = "ad_control_ratio";
    private static String countdownLengthKey = "countdown_length";


    /**
     * Shared by every instance and keyed by ad position; filled by readFromJson() and
     * getAdConfigByPosition(). A later server entry for the same position updates the existing
     * object instead of adding a new one.
     */
    private static Map<Integer, AdConfig> adConfigsByPosition =
            new HashMap<Integer, AdConfig>();

    private String abTestId = "-1";
    /**
     * True only after refresh(); getAdConfigByPosition() treats true as a cue to reload stored
     * values through isValid(), which sets it back to false when stored data exists. Server-filled
     * configs start at false, so their in-memory values are used as they are.
     */
    private boolean loaded = false;
    private boolean enableFlag = false;
    /**
     * -1 until set. It selects both the default adId in refresh() and the preferences file name,
     * so it must be set before either is used.
     */
    private int position = -1;
    private int firstCheck = -1;

    private String countryCodes;
    private String countryCode2 = "";
    /**
     * Each starts as a one-element array holding an empty string and keeps its previous array when
     * the matching source string is empty.
     */
    private String[] countryArray = {""};
    private String[] countryArray2 = {""};

    private String controlRatio = "";
    /**
     * Two zero slots until a non-empty ratio string is parsed; after that, its length follows the
     * number of comma-separated values.
     */
    private int[] controlRatioArray = new int[2];
    private int unusedCount = 0;

    private int adStyle = 0;
    private boolean adSwitchOn = false;
    private int showStartTimes = 0;
    private int showInterval = 0;
    private int maxShowTimes = 0;
    private int openMode = 0;
    private int adId = 0;

    private boolean operationMutable = false;
    private int initialMode = 0;
    private int placePosition = -1;

    private String checkTime1 = null;
    private String checkTime2 = null;
    /**
     * Two hour ranges: slots 0 and 1 come from checkTime1, and slots 2 and 3 from checkTime2.
     */
    private int[] checkTimeArray = new int[4];
    private int countdownLength;

    public boolean isAdSwitchOn() {
        // A channel recognised by isKnownChannel() for ChannelKeys.ChannelConfig.CHANNEL always
        // reads as switched off, whatever the stored flag says.
        return AppSettings.getInstance(DarlingAlarmApp.getInstance()).isKnownChannel(ChannelKeys.ChannelConfig.CHANNEL) ? false : adSwitchOn;
    }

    public void setAdSwitchOn(boolean adSwitchOn) {
        this.adSwitchOn = adSwitchOn;
    }

    public void setShowStartTimes(int showStartTimes) {
        this.showStartTimes = showStartTimes;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public void setShowInterval(int showInterval) {
        this.showInterval = showInterval;
    }

    public int getMaxShowTimes() {
        return maxShowTimes;
    }

    public void setMaxShowTimes(int maxShowTimes) {
        this.maxShowTimes = maxShowTimes;
    }

    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    @Override
    public String getSelectedKey() {
        return abTestId;
    }

    @Override
    public void setSelectedKey(String key) {
        abTestId = key;
    }

    @Override public boolean isEnabled() {
        return this.loaded;
    }

    @Override public void setEnabled(boolean enable) {
        this.loaded = enable;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getFirstCheck() {
        return firstCheck;
    }

    public void setFirstCheck(int firstCheck) {
        this.firstCheck = firstCheck;
    }

    public boolean isOperationMutable() {
        return operationMutable;
    }

    public void setOperationMutable(boolean operationMutable) {
        this.operationMutable = operationMutable;
    }

    public int getInitialMode() {
        return initialMode;
    }

    public void setInitialMode(int initialMode) {
        this.initialMode = initialMode;
    }

    public int getPlacePosition() {
        return placePosition;
    }

    public void setPlacePosition(int placePosition) {
        this.placePosition = placePosition;
    }

    public void setCountryCodes(String countryCodes) {
        this.countryCodes = countryCodes;
    }

    public void setCountryCode2(String countryCode2) {
        this.countryCode2 = countryCode2;
    }

    public String[] getCountryArray() {
        return countryArray;
    }

    public String[] getCountryArray2() {
        return countryArray2;
    }

    public void setCheckTime1(String checkTime1) {
        this.checkTime1 = checkTime1;
    }

    public void setCheckTime2(String checkTime2) {
        this.checkTime2 = checkTime2;
    }

    public int[] getCheckTimeArray() {
        return checkTimeArray;
    }

    public void setCountdownLength(int countdownLength) {
        this.countdownLength = countdownLength;
    }

    public void setControlRatio(String controlRatio) {
        this.controlRatio = controlRatio;
    }

    public int[] getControlRatioArray() {
        return controlRatioArray;
    }

    /**
     * 是否需要做校验fake广告
     */
    private boolean needsFakeAdCheck() {
        // These four positions share one fake-ad timestamp in AdManager2: a show at any of them
        // blocks all four for an hour in shouldShowAd().
        return position == 14
                || position == 5
                || position == 11
                || position == 6;
    }

    /**
     * Each value goes through its own editor and apply(), so the writes are asynchronous and not
     * grouped. The update time written here is what isValid() later checks to decide that stored
     * data exists.
     */
    public void saveToPreferences() {
        SharedPreferences preferences = PrefsUtil.getPreferences(getPreferencesName());

        preferences.edit().putBoolean(adEnableKey, adSwitchOn).apply();

        preferences.edit().putInt(adStyleKey, adStyle).apply();
        preferences.edit().putInt(screenStartShowTimesKey, showStartTimes).apply();
        preferences.edit().putInt(adShowIntervalKey, showInterval).apply();
        preferences.edit().putInt(maxAdShowTimesKey, maxShowTimes).apply();
        preferences.edit().putInt(adOpenModeKey, openMode).apply();
        preferences.edit().putInt(adIdKey, adId).apply();
        preferences.edit().putString(abTestIdKey, abTestId).apply();
        preferences.edit().putInt(adPositionKey, position).apply();
        preferences.edit().putInt(adFirstCheckKey, firstCheck).apply();

        preferences.edit().putBoolean(adOperationMutableKey, operationMutable).apply();
        preferences.edit().putInt(adInitialModeKey, initialMode).apply();
        preferences.edit().putInt(adPlacePositionKey, placePosition).apply();

        preferences
                .edit()
                .putLong(
                        getUpdateTimeKey(),
                        Calendar.getInstance().getTimeInMillis()).apply();

        preferences.edit().putInt(countdownLengthKey, countdownLength).apply();

        // Null strings are skipped, so a value stored by an earlier save stays in place.
        if (checkTime1 != null) {
            preferences.edit().putString(adCheckTime1Key, checkTime1).apply();
        }

        if (checkTime2 != null) {
            preferences.edit().putString(adCheckTime2Key, checkTime2).apply();
        }

        if (countryCodes != null) {
            preferences.edit().putString(adCountryKey, countryCodes).apply();
        }

        if (countryCode2 != null) {
            preferences.edit().putString(adCountry2Key, countryCode2).apply();
        }

        if (controlRatio != null) {
            preferences.edit().putString(adControlRatioKey, controlRatio).apply();
        }
    }

    @Override
    public boolean isValid() {

        SharedPreferences preferences = PrefsUtil.getPreferences(getPreferencesName());
        // Nothing is loaded unless a save has happened for this position. When one has, stored
        // values replace every field read here, and missing keys fall back to defaults such as a
        // 3-minute interval and no daily limit (-1).
        if (preferences.getLong(
                getUpdateTimeKey(), -1) != -1) {

            this.adSwitchOn = preferences.getBoolean(adEnableKey, false);

            this.adStyle = preferences.getInt(adStyleKey, 0);
            this.showStartTimes = preferences.getInt(screenStartShowTimesKey, 0);
            this.showInterval = preferences.getInt(adShowIntervalKey, 3);
            this.maxShowTimes = preferences.getInt(maxAdShowTimesKey, -1);
            this.openMode = preferences.getInt(adOpenModeKey, 0);
            this.adId = preferences.getInt(adIdKey, 0);
            this.abTestId = preferences.getString(abTestIdKey, "-1");
            this.position = preferences.getInt(adPositionKey, -1);
            this.firstCheck = preferences.getInt(adFirstCheckKey, -1);

            this.operationMutable = preferences.getBoolean(adOperationMutableKey, false);
            this.initialMode = preferences.getInt(adInitialModeKey, 0);
            this.placePosition = preferences.getInt(adPlacePositionKey, -1);

            this.checkTime1 = preferences.getString(adCheckTime1Key, null);
            this.checkTime2 = preferences.getString(adCheckTime2Key, null);

            // checkTime2 is parsed after checkTime1, so its values win in slots 2 and 3 if
            // checkTime1 held more than two numbers.
            parseIntoArray(checkTimeArray, checkTime1, 0);
            parseIntoArray(checkTimeArray, checkTime2, 2);

            this.countryCodes = preferences.getString(adCountryKey, null);
            this.countryCode2 = preferences.getString(adCountry2Key, null);
            this.controlRatio = preferences.getString(adControlRatioKey, null);

            parseCountryCodes();
            parseCountryCode2();
            parseControlRatio();
            this.countdownLength = preferences.getInt(countdownLengthKey, 3);

            // Marks the object as taken from storage, so the next getAdConfigByPosition() call
            // does not reload it.
            this.loaded = false;

            return true;
        }
        return false;
    }

    /**
     * Writes the comma-separated integers of string into array starting at offset, and stops at
     * the end of the array. A non-numeric item leaves its slot unchanged but still uses it up:
     * "10,x" at offset 2 sets slot 2 to 10 and leaves slot 3 as it was.
     */
    private void parseIntoArray(int[] array, String string, int offset) {
        if (array == null || TextUtils.isEmpty(string)) {
            return;
        }

        int arrayLength = array.length;
        int index = 0;
        for (String value : string.split(",")) {
            if (index + offset >= arrayLength) {
                break;
            }

            try {
                array[index + offset] = Integer.parseInt(value);
            } catch (NumberFormatException ignore) {
            }
            index++;
        }
    }

    private void parseCountryCodes() {
        if (!TextUtils.isEmpty(countryCodes)) {
            try {
                countryArray = countryCodes.split(",");
            } catch (Throwable ignored) {
            }
        }
    }

    private void parseCountryCode2() {
        if (!TextUtils.isEmpty(countryCode2)) {
            try {
                countryArray2 = countryCode2.split(",");
            } catch (Throwable ignored) {
            }
        }
    }

    private void parseControlRatio() {
        if (!TextUtils.isEmpty(controlRatio)) {
            try {
                String[] strings = controlRatio.split(",");
                // The new array is assigned before parsing, so a non-numeric item keeps the values
                // before it and leaves the rest at 0; "30,x" gives [30, 0].
                controlRatioArray = new int[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    controlRatioArray[i] = Integer.parseInt(strings[i]);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Resets to built-in defaults: ads off, a start after 4 requests, a 3-minute interval and no
     * daily limit, followed by per-position ad IDs and overrides. The position must already be
     * set, as getAdConfigByPosition() does before calling this.
     */
    @Override
    public void refresh() {
        LogUtils2.i("ABConfig", "设置为默认的配置");

        // set default values
        enableFlag = true;
        adSwitchOn = false;
        adStyle = 1;
        showStartTimes = 4;
        showInterval = 3;
        maxShowTimes = -1;
        openMode = 2;
        abTestId = "-1";

        firstCheck = -1;

        initialMode = 0;
        operationMutable = false;

        // Positions not listed keep their earlier adId. Only position 14 gets default hour ranges,
        // 10 to 14 and 18 to 22.
        switch (position) {
            case 1:
                adId = 4026;
                break;

            case 2:
                adId = 4048;
                break;

            case 3:
                adId = 4032;
                break;

            case 4:
                adId = 1996;
                break;

            case 5:
                adId = 4038;
                showStartTimes = 1;
                maxShowTimes = 1;
                break;

            case 6:
                adId = 4034;
                firstCheck = 90;
                showInterval = 720;
                break;

            case 14:
                adId = 4036;
                maxShowTimes = 1;
                checkTimeArray[0] = 10;
                checkTimeArray[1] = 14;
                checkTimeArray[2] = 18;
                checkTimeArray[3] = 22;
                break;

            case 15:
                adId = 2986;
                break;

            case 23:
                adId = RewardVideoConfig.getInstance().getAbTestId();
                break;

            case 24:
                adId = 5138;
                break;

            case 25:
                adId = 5496;
                break;

            case 27:
                adId = 5494;
                break;

            case 29:
                adId = 5798;
                break;

            case 30:
                adId = 5794;
                break;

            default:
                break;
        }

        // Positions 23 and 24 replace the values set above with no start threshold, a 30-minute
        // interval and one show per day.
        if (position == 23 || position == 24) {
            showStartTimes = 0;
            showInterval = 30;
            maxShowTimes = 1;
        }

        // Sets loaded so the next lookup through getAdConfigByPosition() tries stored values.
        loaded = true;
    }

    /**
     * Gives one preferences file per position, for example "preference_ad_name_5"; an unset
     * position yields "preference_ad_name_-1".
     */
    public String getPreferencesName() {
        return adNamePrefix + position;
    }

    public String getUpdateTimeKey() {
        return updateTimeKey;
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * Parses the payload only when "abtest_id" is non-empty. In that case "cfgs" must be an array
     * of objects, or getJSONArray() or the cast throws to the caller. Each entry updates and saves
     * the map entry for its "ad_pos" (0 when absent), and the fields of this instance are left
     * untouched.
     */
    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        String abTestId = json.optString("abtest_id");
        if (!TextUtils.isEmpty(abTestId)) {
            JSONArray array = json.getJSONArray("cfgs");

            int length = array.length();

            for (int i = 0; i < length; i++) {
                JSONObject object = (JSONObject) array.get(i);
                int adSwitch = object.optInt("ad_switch");
                int layout = object.optInt("layout");
                int adShowFirst = object.optInt("ad_show_first");
                int intervalTime = object.optInt("interval_time");
                int adShowMost = object.optInt("ad_show_most");
                int adTriggerType = object.optInt("ad_trigger_type");
                int adModuleId = object.optInt("ad_module_id");
                int adPos = object.optInt("ad_pos");

                // 广告触发首次检查时间
                int checkFirst = object.optInt("check_first");

                // 广告操作互斥配置开关
                int adOpMutexSwitch = object.optInt("ad_op_mutex_switch");

                // 启动广告模式
                int adInitialMode = object.optInt("ad_initial_mode");

                // 广告位置
                int adShowPos = object.optInt("ad_show_pos");

                // 广告展示时间段1
                String checkTime1 = object.optString("check_time1");
                // 广告展示时间段2
                String checkTime2 = object.optString("check_time2");

                // 客户端国家配置
                String country = object.optString("country");
                String country2 = object.optString("country2");

                int countdownLength = object.optInt("countdown_length");

                String controlRatio = object.optString("controll_ratio");

                // An entry for an unseen position is created and registered in the map before it
                // is filled.
                AdConfig adConfig = adConfigsByPosition.get(adPos);
                if (adConfig == null) {
                    adConfig = new AdConfig();
                    adConfigsByPosition.put(adPos, adConfig);
                }

                adConfig.setAdSwitchOn(adSwitch == 1);
                adConfig.setShowStartTimes(adShowFirst);
                adConfig.setShowInterval(intervalTime);
                adConfig.setMaxShowTimes(adShowMost);
                adConfig.setOpenMode(adTriggerType);
                adConfig.setAdId(adModuleId);
                adConfig.setSelectedKey(abTestId);
                adConfig.setAdStyle(layout);
                // Enabled false marks these values as fresh from the server, so
                // getAdConfigByPosition() does not overwrite them from storage.
                adConfig.setEnabled(false);
                adConfig.setPosition(adPos);
                adConfig.setFirstCheck(checkFirst);

                adConfig.setOperationMutable(adOpMutexSwitch == 1);
                adConfig.setInitialMode(adInitialMode);
                adConfig.setPlacePosition(adShowPos);

                adConfig.setCheckTime1(checkTime1);
                adConfig.setCheckTime2(checkTime2);
                adConfig.parseIntoArray(adConfig.checkTimeArray, checkTime1, 0);
                adConfig.parseIntoArray(adConfig.checkTimeArray, checkTime2, 2);

                adConfig.setCountryCodes(country);
                adConfig.setCountryCode2(country2);

                adConfig.setControlRatio(controlRatio);

                adConfig.parseControlRatio();
                adConfig.parseCountryCodes();
                adConfig.parseCountryCode2();

                adConfig.setCountdownLength(countdownLength);

                // Stores the new values and the update time, so a later isValid() can rebuild this
                // position from disk.
                adConfig.saveToPreferences();

                LogUtils2.i("ABConfig", "更新服务器配置=" + object.toString());
            }
        }
    }

    /**
     * Lookup under the map's lock. An existing entry marked loaded is reloaded from its
     * preferences when any were saved. A new entry gets refresh() defaults and is kept in the map.
     */
    public AdConfig getAdConfigByPosition(int position) {
        synchronized (adConfigsByPosition) {
            AdConfig adConfig = null;
            if (adConfigsByPosition.get(position) != null) {
                adConfig = adConfigsByPosition.get(position);
                if (adConfig.isEnabled()) {
                    if (!adConfig.isValid()) {
                        // isValid() loads any stored values over the defaults
                    }
                }
            } else {
                adConfig = new AdConfig();
                adConfig.setPosition(position);
                adConfig.refresh();
                adConfigsByPosition.put(position, adConfig);
            }
            return adConfig;
        }
    }

    /**
     * Adds one to today's show count, starting again from 1 on a new day, and records the show
     * time used by the interval check.
     */
    public void recordShown() {
        SharedPreferences preferences = PrefsUtil.getPreferences(getPreferencesName());

        int todayShowCount = getShownCountToday() + 1;
        preferences.edit().putInt(adCurrentShowTimesKey, todayShowCount).apply();
        preferences.edit().putLong(adRecordShowDateKey, Calendar.getInstance().getTimeInMillis()).apply();
        updateLastShowTime();
    }

    /**
     * Counts requests the same way recordShown() counts shows; shouldShowAd() compares this count
     * with showStartTimes.
     */
    public void recordRequested() {
        SharedPreferences preferences = PrefsUtil.getPreferences(getPreferencesName());

        int todayRequestCount = getRequestCountToday() + 1;
        preferences.edit().putInt(adCurrentRequestTimesKey, todayRequestCount).apply();
        preferences.edit().putLong(adRecordRequestDateKey, Calendar.getInstance().getTimeInMillis()).apply();
    }

    /**
     * A count holds only for the calendar day it was recorded on. The stored date defaults to 0, a
     * day in 1970, so a position never recorded reads 0, and so does a count saved yesterday.
     */
    private int getShownCountToday() {
        SharedPreferences preferences = PrefsUtil.getPreferences(getPreferencesName());
        long dayInMillis = preferences.getLong(adRecordShowDateKey, 0);

        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTimeInMillis(dayInMillis);
        // 判断是否是同一天
        Calendar now = Calendar.getInstance();
        return (dayCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR) && dayCalendar
                .get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) ? preferences
                .getInt(adCurrentShowTimesKey, 0) : 0;
    }

    private int getRequestCountToday() {
        SharedPreferences preferences = PrefsUtil.getPreferences(getPreferencesName());
        long dayInMillis = preferences.getLong(adRecordRequestDateKey, 0);

        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTimeInMillis(dayInMillis);
        // 判断是否是同一天
        Calendar now = Calendar.getInstance();
        return (dayCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR) && dayCalendar
                .get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) ? preferences
                .getInt(adCurrentRequestTimesKey, 0) : 0;
    }

    /**
     * 获取当天广告展示次数
     */
    private int getTodayShowCount() {
        return getShownCountToday();
    }

    /**
     * 获取当天广告请求次数
     */
    private int getTodayRequestCount() {
        return getRequestCountToday();
    }

    /**
     * Returns 0 when nothing has been shown, which makes the elapsed time in shouldShowAd() far
     * larger than any interval.
     */
    private long getLastShowTime() {
        SharedPreferences preferences = PrefsUtil.getPreferences(getPreferencesName());
        long millis = preferences.getLong(adLastShowDateKey, 0);
        return millis;
    }

    public void updateLastShowTime() {
        SharedPreferences preferences = PrefsUtil.getPreferences(getPreferencesName());
        preferences.edit().putLong(adLastShowDateKey, Calendar.getInstance().getTimeInMillis()).apply();

        // fake ad alarm
        if (needsFakeAdCheck()) {
            AdManager2.getInstance().setFakeAdLastShowTime(System.currentTimeMillis());
        }
    }

    /**
     * Runs the checks in order and returns false at the first one that fails. The switch, the time
     * window and the interval come from the map entry for this position. The start threshold,
     * daily limit and first-check delay come from this instance's own fields. All counters use
     * this position's preferences.
     */
    public boolean shouldShowAd(boolean requestForShow) {
        int position = this.position;
        AdConfig adConfig = getAdConfigByPosition(position);

        // 校验fake广告时间
        if (needsFakeAdCheck()) {

            long fakeAdLastShowTime = AdManager2.getInstance().getFakeAdLastShowTime();
            if (fakeAdLastShowTime != -1) {
                long diff = System.currentTimeMillis() - fakeAdLastShowTime;
                // Blocks for one hour after the last fake-ad show; a negative diff, as after the
                // clock is set back, does not block.
                if (diff > 0 && diff < 60 * 60 * 1000L) {
                    LogUtils2.w("ABConfig", "广告位关闭，不显示广告,位置=" + position + " fake ad not one hour");
                    return false;
                }
            }
        }

        if (!adConfig.isAdSwitchOn()) {
            LogUtils2.i("ABConfig", "广告位关闭，不显示广告,位置=" + position);
            return false;
        } else {
            // The count is read before this request is recorded. With showStartTimes 4, the first
            // four requests of the day read 0 to 3 and are refused, and the fifth passes. Only
            // calls with requestForShow true are counted.
            int currentRequestTime = getTodayRequestCount();
            if (requestForShow) {
                recordRequested();
            }
            if (currentRequestTime < showStartTimes) {
                LogUtils2.i("ABConfig", String
                        .format("当前次数%d,开始次数%d,位置=%d,没有超过，不显示广告",
                                currentRequestTime, showStartTimes, position));
                return false;
            } else {
                int currentShowTime = getTodayShowCount();
                // -1 means no daily limit; with a limit of 1, a second show on the same day is
                // refused.
                if (currentShowTime >= getMaxShowTimes() && getMaxShowTimes() != -1) {
                    LogUtils2
                            .i("ABConfig",
                                    String.format(
                                            "当前次数%d,开始次数%d,位置=%d,超过最大显示次数，不显示广告",
                                            currentRequestTime, showStartTimes,
                                            position));
                    return false;
                }

                // 解锁广告的界面显示时间校验
                if (6 == position) {
                    // 校验当前时间是否在指定的区间内
                    Calendar calendar = Calendar.getInstance();
                    int[] array = adConfig.getCheckTimeArray();
                    // Hours and the current time are converted to minutes after midnight, and the
                    // ad passes only strictly inside one of the two ranges. With [10, 14, 18, 22],
                    // 12:30 (750) passes, while 14:00 (840) and 9:00 (540) fail. With all four
                    // slots at 0, every time fails.
                    int time1Start = array[0] * 60;
                    int time1End = array[1] * 60;
                    int time2Start = array[2] * 60;
                    int time2End = array[3] * 60;
                    int day = calendar.get(Calendar.HOUR_OF_DAY) * 60;
                    int min = calendar.get(Calendar.MINUTE) + day;
                    if ((min <= time1Start || min >= time1End)
                            && (min <= time2Start || min >= time2End)) {

                        LogUtils2.i("ABConfig", "不满足显示时间区间，不显示解锁广告,Position=" + position);
                        return false;
                    }
                }

                long time = InstallTimeUtils.getInstallTime(DarlingAlarmApp
                        .getInstance().getApplicationContext());
                long currentTime = Calendar.getInstance().getTimeInMillis();
                long installTime = currentTime - time;

                // firstCheck is in minutes after install, and -1 turns the check off; with 90, the
                // ad stays blocked for the first 5,400,000 ms after install.
                if (getFirstCheck() * 60 * 1000 > installTime && getFirstCheck() != -1) {
                    LogUtils2.i("ABConfig", "未大于首次安装时间，不显示解锁广告");
                    return false;
                }

                long lastShowTime = getLastShowTime();

                if (adConfig.getShowInterval() != -1) {
                    // showInterval is in minutes, and -1 turns the check off. The default of 3
                    // blocks shows for 180,000 ms after the last one. A negative elapsed time does
                    // not block.
                    long delayShowInterval = adConfig.getShowInterval() * 60 * 1000;
                    long lockScreenAdDelayTime =
                            Calendar.getInstance().getTimeInMillis() - lastShowTime;
                    if (lockScreenAdDelayTime <= delayShowInterval && lockScreenAdDelayTime >= 0) {
                        LogUtils2.i("ABConfig", "没有超过时间间隔，不显示广告,位置=" + position);
                        return false;
                    }
                }

                LogUtils2.i("ABConfig", String.format(
                        "当前次数%d,开始次数%d，已经显示的广告次数 = %d,,位置=%d,符合条件,显示广告",
                        currentRequestTime, showStartTimes, currentShowTime, position));
                return true;
            }
        }
    }
}
