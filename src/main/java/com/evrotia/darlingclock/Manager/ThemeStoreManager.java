/*
 * Decides whether to show the theme store entry icon and its red dot, keeping its state in the
 * show_enter_theme_store_icon preferences. shouldShowIcon returns true on the first check of each
 * calendar day while the network is available, and records that time. requestThemeUpdate then asks
 * the server for the latest theme update time. UpdateTimeCallback turns the red dot on when that
 * time is newer than the stored one. updateIconVisibility shows or hides a view from the stored
 * red-dot flag, and a separate first-run flag is read and cleared on its own.
 */
package com.evrotia.darlingclock.Manager;

import android.content.SharedPreferences;
import android.view.View;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.theme.ThemeShopManager;
import com.evrotia.darlingclock.weather.utils.NetworkUtils2;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeStoreManager {

    private boolean showIcon;

    public static ThemeStoreManager getInstance() {
        return ThemeStoreHolder.instance;
    }

    static class ThemeStoreHolder {
        private static ThemeStoreManager instance = new ThemeStoreManager();
    }

    private ThemeStoreManager() {
    }

    /**
     * 判断图标是否需要显示
     */
    public boolean shouldShowIcon() {
        // With no network the result is false and the stored time is left alone. The first call
        // ever stores now and returns true. Later calls return true only when the day-of-year and
        // year pair differs from the stored one, and then update the stored time. Example: stored
        // on day 100, a call on day 100 gives false, while a call on day 101 gives true and stores
        // now.
        if (NetworkUtils2.isNetworkAvailable(
                DarlingAlarmApp.getInstance().getApplicationContext())) {
            long miSecond = System.currentTimeMillis();
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTimeInMillis(miSecond);
            LogUtils2.info("EnterThemeStoreManager", "当前时间是：" + miSecond);
            Calendar lastShowCal = Calendar.getInstance();
            SharedPreferences preferences = PrefsUtil.getPreferences("show_enter_theme_store_icon");
            long lastShowTime = preferences.getLong("last_show_time", -1);
            if (lastShowTime == -1) {
                // 新用户第一次打开
                showIcon = true;
                preferences.edit().putLong("last_show_time", miSecond).apply();
            } else {
                // Reads the same key whose value is already in lastShowTime.
                lastShowCal.setTimeInMillis(preferences.getLong("last_show_time", -1));
                if (currentCal.get(Calendar.DAY_OF_YEAR) == lastShowCal.get(Calendar.DAY_OF_YEAR)
                        && currentCal.get(Calendar.YEAR) == lastShowCal.get(Calendar.YEAR)) {
                    showIcon = false;

                } else {
                    showIcon = true;
                    preferences.edit().putLong("last_show_time", miSecond).apply();
                    LogUtils2.info("alex", "检查是否可以连接网络的 上次展示时间跟本次点击时间不是同一天");
                }
            }
            return showIcon;
        }
        return false;
    }

    /**
     * 每天第一次且有网络时，向后台请求主题更新时间，决定是否展示红点
     */
    public void requestThemeUpdate() {
        // The request is made only when shouldShowIcon returns true, and that call has already
        // recorded today's check.
        if (shouldShowIcon()) {
            UpdateTimeCallback updateTimeCallback = new UpdateTimeCallback();
            ThemeShopManager.getInstance().requestUpdateTime(updateTimeCallback);
        }
    }

    /**
     * Parses the server time and decides the red dot from it. If parsing fails, the response is
     * ignored.
     */
    static class UpdateTimeCallback implements ThemeShopManager.UpdateTimeCallback {
        private Long updateTime;

        @Override
        public void onSuccess(String response) {
            // optLong returns 0 when data is missing or not numeric, so such a response is handled
            // as an update time of 0 rather than as an error.
            try {
                JSONObject obj = new JSONObject(response);
                updateTime = obj.optLong("data");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            handleUpdateTime();
        }

        /**
         * Errors are ignored, leaving the stored red-dot flag as it was.
         */
        @Override
        public void onError(int errorCode) {
        }

        /**
         * The first update time ever received turns the red dot on. After that, a strictly newer
         * time is stored and turns the dot on. An equal or older time turns it off and resets
         * last_show_time to -1, so the next shouldShowIcon call with network acts like a first run
         * and returns true. Example: stored 1000, server 1500 turns the dot on and stores 1500;
         * 1500 again turns it off.
         */
        private void handleUpdateTime() {
            Calendar updateCal = Calendar.getInstance();
            updateCal.setTimeInMillis(updateTime);
            LogUtils2.info("EnterThemeStoreManager", "当前时间是：" + updateTime);
            SharedPreferences preferences = PrefsUtil.getPreferences("show_enter_theme_store_icon");
            long lastShowTime = preferences.getLong("last_update_time", -1);
            if (lastShowTime == -1) {
                // 新用户第一次打开
                preferences.edit().putLong("last_update_time", updateTime).apply();
                setRedIconVisible(true);
                LogUtils2.infoNoTag("拿到更新时间  新用户第一次");
            } else {
                // Reads the same value already held in lastShowTime.
                long newLastShowTime = preferences.getLong("last_update_time", -1);
                if (updateTime > newLastShowTime) {
                    preferences.edit().putLong("last_update_time", updateTime).apply();
                    setRedIconVisible(true);
                    LogUtils2.infoNoTag("拿到更新时间  展示红点");
                } else {
                    setRedIconVisible(false);
                    LogUtils2.infoNoTag("拿到更新时间  不展示红点");
                    preferences.edit().putLong("last_show_time", -1).apply();
                }
            }
        }
    }

    public static void setRedIconVisible(boolean redIconVisible) {
        PrefsUtil.getPreferences("show_enter_theme_store_icon").edit()
                .putBoolean("show_red_icon", redIconVisible).apply();
    }

    public static boolean isRedIconVisible() {
        return PrefsUtil.getPreferences("show_enter_theme_store_icon").getBoolean("show_red_icon", false);
    }

    /**
     * The view follows the stored flag, which is hidden by default.
     */
    public void updateIconVisibility(View iconNew) {
        if (isRedIconVisible()) {
            iconNew.setVisibility(View.VISIBLE);
        } else {
            iconNew.setVisibility(View.GONE);
        }
    }

    /**
     * isFirstRun reports true until this writes false.
     */
    public static void markFirstRunDone() {
        PrefsUtil.getPreferences("show_enter_theme_store_icon").edit()
                .putBoolean("first_run_icon_state", false).apply();
    }

    public static boolean isFirstRun() {
        return PrefsUtil.getPreferences("show_enter_theme_store_icon")
                .getBoolean("first_run_icon_state", true);
    }

}
