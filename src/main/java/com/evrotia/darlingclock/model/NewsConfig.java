/*
 * Holds the news A/B test settings: a show count, the show times, a split time, a split count, a
 * notice bar guide flag and the test id, all kept in one SharedPreferences file. The show times
 * are stored as one "##"-joined string, built by joinShowTimeList on save and split back by
 * parseShowTimeList on load. readFromJson reads each cfgs entry into the fields and saves once
 * after the loop, so the last entry wins. isValid reloads the id, show times, show count, split
 * time and guide flag once the update timestamp exists. refresh only clears the guide flag and
 * marks an update pending. Writes to the list and to the split count go through the inherited
 * lock.
 */
package com.evrotia.darlingclock.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.LogUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯ab配置
 *
 */
public class NewsConfig extends BaseModel {

    private static String testIdSecondary = "44";
    private static String testIdPrimary = "163";

    public static String newsNamePrefix = "preference_news_name";
    public static String updateTimeKey = "preference_news_update_time";
    private static String abTestIdKey = "ad_ab_test_id";
    private static String showTimesKey = "show_times";
    private static String splitTimeKey = "split_time";
    private static String showTimeKey = "shows_time";
    private static String newsSplitTimesKey = "news_split_times";

    private static String lastShowDateKey = "news_last_show_date";
    private static String currentShowTimesKey = "news_current_show_times";
    private static String clickKey = "news_click";
    private static String firstKey = "news_first";
    private static String secondKey = "news_second";
    private static String thirdKey = "news_third";
    private static String forthKey = "news_forth";

    private static String noticeBarGuideKey = "notice_bar_guide";

    private static int defaultMode = 1;
    private static int maxCount = 999;
    private String abTestId = "-1";
    private boolean pendingUpdate = false;
    private boolean defaulted = false;
    /**
     * -1 means not configured; isValid falls back to the same value for a missing key.
     */
    private int showTimes = -1;
    private int splitTime = -1;
    /**
     * Starts at 5 and is replaced only through setNewsSplitTimes, which readFromJson calls.
     */
    private int newsSplitTimes = 5;
    private boolean noticeBarGuide;
    private List<Integer> showTimeList = new ArrayList<Integer>();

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

    public void setShowTimes (int showTimes) {
        this.showTimes = showTimes;
    }

    public void setSplitTime (int splitTime) {
        this.splitTime = splitTime;
    }

    public void setShowTimeList (List<Integer> showTimeList) {
        // Guarded by the lock from BaseModel. The list reference is kept as given, so later
        // changes the caller makes to that list show through here.
        synchronized (lock) {
            this.showTimeList = showTimeList;
        }
    }

    public void setNewsSplitTimes (int newsSplitTimes) {
        synchronized (lock) {
            this.newsSplitTimes = newsSplitTimes;
        }
    }

    public void setNoticeBarGuide (boolean noticeBarGuide) {
        this.noticeBarGuide = noticeBarGuide;
    }

    /**
     * 把 01##10##15##20##25## 分割成01 10 15 20 25 这样的列表
     *
     * @param showTimeString
     */
    private List<Integer> parseShowTimeList (String showTimeString) {
        List<Integer> showTimesList = new ArrayList<Integer>();
        // The empty string is the default when the key is missing; it yields an empty list instead
        // of a NumberFormatException.
        if (!showTimeString.equals("")) {
            // Example: "01##10##15##" gives [1, 10, 15]. split drops the trailing empty piece,
            // while any non-numeric piece throws NumberFormatException.
            String[] splitArray = showTimeString.split("##");
            for (String showTime : splitArray) {
                showTimesList.add(Integer.valueOf(showTime));
            }
        }
        return showTimesList;
    }

    /**
     * 把列表分割成02##03##04型的字符串
     *
     * @param times
     */
    private String joinShowTimeList (List<Integer> times) {
        String showTimeString = "";
        for (int i = 0; i < times.size(); i++) {
            // The last item gets no separator, so [2, 3, 4] becomes "2##3##4". An empty list
            // becomes "", which parseShowTimeList reads back as an empty list.
            if (i == times.size() - 1) {
                showTimeString += times.get(i) + "";
            } else {
                showTimeString += times.get(i) + "##";
            }
        }
        return showTimeString;
    }

    public void saveToPrefs () {
        SharedPreferences sp = PrefsUtil.getPreferences(getPrefsName());
        sp.edit().putString(abTestIdKey, abTestId).apply();
        sp.edit().putInt(showTimesKey, showTimes).apply();
        // The list is stored as a single string because SharedPreferences has no integer list
        // type.
        sp.edit().putString(showTimeKey, joinShowTimeList(showTimeList)).apply();
        sp.edit().putInt(splitTimeKey, splitTime).apply();
        sp.edit().putBoolean(noticeBarGuideKey, noticeBarGuide).apply();
        // The update time marks that a save happened and is what isValid checks first.
        sp.edit().putLong(getUpdateTimeKey(), Calendar.getInstance().getTimeInMillis()).apply();
        sp.edit().putInt(newsSplitTimesKey, newsSplitTimes).apply();
    }

    @Override
    public boolean isValid () {
        SharedPreferences sp = PrefsUtil.getPreferences(getPrefsName());
        long lastUpdateTime = sp.getLong(getUpdateTimeKey(), -1);
        // -1 means no save ever happened, so the fields keep their current values and false is
        // returned.
        if (lastUpdateTime != -1) {
            abTestId = sp.getString(abTestIdKey, "-1");
            showTimeList = parseShowTimeList(sp.getString(showTimeKey, ""));
            showTimes = sp.getInt(showTimesKey, -1);
            splitTime = sp.getInt(splitTimeKey, -1);
            noticeBarGuide = sp.getBoolean(noticeBarGuideKey, false);
            pendingUpdate = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void refresh () {
        LogUtils2.debug("NewsConfig", "设置为默认的配置");
        defaulted = true;
        pendingUpdate = true;
        // Only the guide flag is reset; the other fields keep whatever values they already hold.
        noticeBarGuide = false;
    }

    public String getPrefsName () {
        return NewsConfig.newsNamePrefix;
    }

    public String getUpdateTimeKey () {
        return NewsConfig.updateTimeKey;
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
        String selectedKey = json.optString("abtest_id");
        // An absent or empty abtest_id skips parsing and saving altogether.
        if (!TextUtils.isEmpty(selectedKey)) {

            JSONArray cfgArray = json.getJSONArray("cfgs");
            for (int i = 0; i < cfgArray.length(); i++) {
                JSONObject cfgObject = (JSONObject) cfgArray.get(i);
                // optInt yields 0 for a missing key, so absent values are saved as 0 rather than
                // the -1 defaults.
                int showTimes = cfgObject.optInt("show_times");
                int splitTime = cfgObject.optInt("split_time");
                int newsSplitTimes = cfgObject.optInt("news_split_times");

                List<Integer> times = new ArrayList<Integer>();
                String timeString = cfgObject.optString("show_time");
                // The server sends the times comma-separated, so "8,12,20" gives [8, 12, 20].
                // Empty pieces, including an absent show_time, are skipped, while a non-numeric
                // piece throws NumberFormatException.
                String[] timeSplit = timeString.split(",");
                for (String time : timeSplit) {
                    if (!TextUtils.isEmpty(time)) {
                        times.add(Integer.parseInt(time));
                    }
                }
                setShowTimeList(times);
                setShowTimes(showTimes);
                setSplitTime(splitTime);
                setSelectedKey(selectedKey);
                setNewsSplitTimes(newsSplitTimes);
                // Only the value 1 turns the guide on; a missing key reads as 0 and turns it off.
                setNoticeBarGuide(cfgObject.optInt("notice_bar_guide") == 1 ? true : false);
                setEnabled(false);
                LogUtils2.debug("ABConfig newsConfig", "更新服务器配置=" + cfgObject.toString());
            }
            // Saved once after the loop, so with several cfgs entries only the last one's values
            // persist. An empty array still saves the current fields with a fresh timestamp.
            saveToPrefs();
        }
    }
}
