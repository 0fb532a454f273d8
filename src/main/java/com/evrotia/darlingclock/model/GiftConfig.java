/*
 * Keeps three string settings of the gift A/B test, together with the test id. They come from the
 * server as app_ad, app_icon and app_cartoon and are stored locally as icon_show, icon_style and
 * cartoon_effect. readFromJson copies the first cfgs entry into the fields and saves them with a
 * timestamp. isValid reloads them only when that timestamp is present. refresh marks that defaults
 * are in use and an update is pending.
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
 * 礼物ab测试配置
 *
 */
public class GiftConfig extends BaseModel {

    private static String iconShowKey = "icon_show";
    private static String iconStyleKey = "icon_style";
    private static String cartoonEffectKey = "cartoon_effect";
    private String abTestId = "-1";
    private boolean defaulted = false;
    private boolean pendingUpdate = false;
    /**
     * The defaults "2", "1" and "1" stay in effect until isValid loads stored values or
     * readFromJson replaces them.
     */
    private String iconShow = "2";
    private String iconStyle = "1";
    private String cartoonEffect = "1";

    public void saveToPrefs () {
        SharedPreferences sp = PrefsUtil.getPreferences(getPrefsName());
        sp.edit().putString("ad_ab_test_id", abTestId).apply();
        sp.edit().putString(iconShowKey, iconShow).apply();
        sp.edit().putString(iconStyleKey, iconStyle).apply();
        sp.edit().putString(cartoonEffectKey, cartoonEffect).apply();
        // Written last; isValid treats its presence as proof that the other keys were saved.
        sp.edit().putLong(getUpdateTimeKey(), Calendar.getInstance().getTimeInMillis()).apply();
    }

    @Override
    public boolean isValid () {
        SharedPreferences sp = PrefsUtil.getPreferences(getPrefsName());
        long lastUpdateTime = sp.getLong(getUpdateTimeKey(), -1);
        if (lastUpdateTime != -1) {
            // A missing key loads as the empty string here, not as the field defaults above.
            iconShow = sp.getString(iconShowKey, "");
            iconStyle = sp.getString(iconStyleKey, "");
            cartoonEffect = sp.getString(cartoonEffectKey, "");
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
        return "preference_gift_name";
    }

    public String getUpdateTimeKey () {
        return "preference_gift_update_time";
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

    public void setIconShow (String iconShow) {
        this.iconShow = iconShow;
    }

    public void setIconStyle (String iconStyle) {
        this.iconStyle = iconStyle;
    }

    public void setCartoonEffect (String cartoonEffect) {
        this.cartoonEffect = cartoonEffect;
    }

    @Override
    public void readFromJson (JSONObject json) throws JSONException {
        // An absent or empty abtest_id leaves the fields and the stored values unchanged.
        String selectedKey = json.optString("abtest_id");
        if (!TextUtils.isEmpty(selectedKey)) {
            JSONArray cfgArray = json.getJSONArray("cfgs");
            // getJSONObject(0) throws JSONException if cfgs is empty or its first element is not
            // an object.
            JSONObject cfgObject = (JSONObject) cfgArray.getJSONObject(0);
            // optString returns "" for a missing key, so an absent app_ad is saved as blank and
            // replaces the earlier value.
            iconShow = cfgObject.optString("app_ad");
            iconStyle = cfgObject.optString("app_icon");
            cartoonEffect = cfgObject.optString("app_cartoon");
            // The setters store the same values that were just assigned, so the fields end up
            // unchanged by these calls.
            setIconShow(iconShow);
            setIconStyle(iconStyle);
            setCartoonEffect(cartoonEffect);
            setSelectedKey(selectedKey);
            // Clears the pending flag that refresh sets, since server values are now in place.
            setEnabled(false);
            LogUtils2.info("ABConfig", "更新服务器配置=" + cfgObject.toString());
            saveToPrefs();
        }
    }
}
