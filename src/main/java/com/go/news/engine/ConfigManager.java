/*
 * Fetches remote configuration from three services and saves the results into shared preference
 * files. fetchAbtestConfig sends device and app details plus the stored abtestKey to the A/B-test
 * service, and its success callback writes each returned cfg into "sp_go_config". fetchBasisConfig
 * sends Base64 client parameters built by buildBasisConfigParams and saves four keys into that
 * same file, while fetchHotNewsConfig stores a refresh interval in a separate hot-news file.
 * BasisConfigReceiver starts the basis and hot-news fetches together. The key is read from the
 * field on every A/B fetch, so until setAbtestKey runs the request carries a null key.
 */
package com.go.news.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.go.news.NewsSDK;
import com.go.news.engine.abtest.ABTest;
import com.go.news.engine.network.ConfigRequest;
import com.go.news.engine.network.RequestManager;
import com.go.news.engine.network.UrlBuilder;
import com.go.news.engine.preference.SharedPrefs;
import com.go.news.entity.model.ABTestResponse;
import com.go.news.entity.model.BasisConfigClient;
import com.go.news.utils.AppUtils;
import com.go.news.utils.Logger;
import com.gomo.abtestcenter.AbtestCenterService;
import com.gomo.abtestcenter.exception.ParamException;
import com.google.gson.Gson;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    /**
     * Null until setAbtestKey is called; read again by every fetchAbtestConfig call rather than
     * passed in.
     */
    private String abtestKey;

    /**
     * The holder class is initialised on the first getInstance call, and Java class initialisation
     * creates INSTANCE exactly once even when threads race.
     */
    private static final class InstanceHolder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }

    /**
     * Private, so getInstance is the only way to obtain a ConfigManager.
     */
    private ConfigManager() {

    }

    public static ConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Stores the key and then fetches at once, so every call sends a new A/B-test request.
     */
    public void setAbtestKey(String abtestKey) {
        this.abtestKey = abtestKey;
        fetchAbtestConfig();
    }

    public void fetchAbtestConfig() {
        // The builder is given a fixed int array, both SDK ids, the app version name, the
        // default-locale country, the main-package entrance, the channel, 1 when the current user
        // tag is "w" and 2 otherwise, the device id and abtestKey; the final call takes the
        // context.
        AbtestCenterService abtestCenterService = new AbtestCenterService.Builder()
                .a(new int[]{125})
                .a(NewsSDK.getCid())
                .b(NewsSDK.getCid2())
                .c(AppUtils.getVersionName(NewsSDK.getContext()))
                .a(java.util.Locale.getDefault().getCountry())
                .a(AbtestCenterService.Builder.Entrance.MAIN_PACKAGE)
                .d(AppInfo.getInstance().getChannel())
                .e(ABTest.getInstance().isTestUser("w") ? 1 : 2)
                .c(Settings.System.getString(NewsSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID))
                .b(abtestKey)
                .a(NewsSDK.getContext());
        // A ParamException is only logged, so nothing is written and earlier stored values stay in
        // place.
        try {
            abtestCenterService.a(new AbtestCenterService.a() {
                @Override
                public void a(String response) {
                    Logger.debug("abtest callback response : " + response);
                    // A null or empty response, or any missing level of datas/infos/cfgs, is
                    // ignored, so earlier stored values stay in place. A malformed response
                    // still throws inside this callback.
                    ABTestResponse abTestResponse = new Gson().fromJson(response, ABTestResponse.class);
                    if (abTestResponse == null || abTestResponse.getDatas() == null
                            || abTestResponse.getDatas().getInfos() == null
                            || abTestResponse.getDatas().getInfos().getCfgs() == null) {
                        return;
                    }
                    // Every cfg writes to the same file, so a later cfg with the same prefix
                    // overwrites an earlier one, and the three unprefixed keys always end up
                    // holding the last cfg's values.
                    for (ABTestResponse.Datas.Infos.Cfgs cfg : abTestResponse.getDatas().getInfos().getCfgs()) {
                        // Only the value 1 turns the switch on; 0 or any other number stores
                        // false.
                        boolean isNewsSwitchOn = cfg.getNewsSwitch() == 1;
                        String channel = cfg.getChannels();
                        int count = cfg.getNewsCount();
                        int listAdId = cfg.getListAdId();
                        int detailAdId = cfg.getDetailAdId();
                        int style = cfg.getNewsStyle();
                        int timeStart1 = cfg.getAdTimeStart1();
                        int timeEnd1 = cfg.getAdTimeEnd1();
                        int timeStart2 = cfg.getAdTimeStart2();
                        int timeEnd2 = cfg.getAdTimeEnd2();
                        String sp_format;
                        // Recommend type 1 selects the PRE_RECOMMEND prefix and any other value
                        // selects PRE_NEWS. Keys are joined with no separator, so type 1 writes
                        // "PRE_RECOMMENDSWITCH" and "PRE_RECOMMENDCOUNT", and type 0 writes
                        // "PRE_NEWSSWITCH".
                        if (cfg.getRecommendType() == 1) {
                            sp_format = "PRE_RECOMMEND";
                        } else {
                            sp_format = "PRE_NEWS";
                        }
                        SharedPrefs spFile = SharedPrefs.getInstance().getPrefs("sp_go_config");
                        spFile.putBoolean(sp_format + "SWITCH", isNewsSwitchOn);
                        spFile.putString(sp_format + "CHANNELS", channel);
                        spFile.putInt(sp_format + "COUNT", count);
                        spFile.putInt(sp_format + "LIST_AD_ID", listAdId);
                        spFile.putInt(sp_format + "DETAIL_AD_ID", detailAdId);
                        spFile.putInt(sp_format + "STYLE", style);
                        spFile.putInt(sp_format + "START1", timeStart1);
                        spFile.putInt(sp_format + "START2", timeStart2);
                        spFile.putInt(sp_format + "END1", timeEnd1);
                        spFile.putInt(sp_format + "END2", timeEnd2);
                        spFile.putInt("refresh_time_split", cfg.getAutoRefreshInterval());
                        spFile.putInt("remind_time_split", cfg.getRemindRefreshInterval());
                        spFile.putInt("AD_POSITION", cfg.getAdPosition());
                        spFile.apply();
                    }
                }

                // These callbacks are empty, so network and parameter failures leave the stored
                // values untouched and produce no log.
                @Override
                public void a(VolleyError volleyError) {

                }

                @Override
                public void a(String s, Exception e) {

                }

                @Override
                public void a(String s, int i) {

                }
            });
        } catch (ParamException e) {
            Log.e("Abtest", e.getErrorMessage());
        }
    }

    /**
     * The context is used only to build the encoded parameters; position and keys go to
     * BasisConfigApi unchanged.
     */
    public void fetchBasisConfig(Context context, String position, String keys) {
        BasisConfigApi.getInstance().request(position, keys, buildBasisConfigParams(context), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug("basis config response : " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    SharedPrefs spFile = SharedPrefs.getInstance().getPrefs("sp_go_config");
                    // optInt returns 0 and optString returns "" for a missing key, so a response
                    // without one of these keys overwrites the stored value with 0 or an empty
                    // string.
                    spFile.putInt("details_way", json.optInt("details_way"));
                    spFile.putString("sdkbanner_control", json.optString("sdkbanner_control"));
                    spFile.putString("newspage_sdkcontrol", json.optString("newspage_sdkcontrol"));
                    spFile.putString("sdklist_name", json.optString("sdklist_name"));

                    spFile.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("basis config load error : " + error.getMessage());
            }
        });
    }

    /**
     * Produces the client parameters as JSON (language, country, fixed channel "200", version
     * code) and encodes them in Base64.
     */
    public String buildBasisConfigParams(Context context) {
        BasisConfigClient basisConfigClient = new BasisConfigClient();
        basisConfigClient.setLang(Locale.getDefault().getLanguage());
        basisConfigClient.setCountry(Locale.getDefault().getCountry());
        basisConfigClient.setChannel("200");
        basisConfigClient.setCversionNumber(AppUtils.getVersionCode(context));

        String json = new Gson().toJson(basisConfigClient);

        // Flag 2 is Base64.NO_WRAP, which keeps the encoded text on one line with no trailing
        // newline. getBytes uses the platform default charset, which is UTF-8 on Android.
        return Base64.encodeToString(json.getBytes(), 2);
    }

    /**
     * The keys go into the URL built by UrlBuilder, and the request runs only after it is added to
     * the RequestManager queue.
     */
    public void fetchHotNewsConfig(String keys) {
        ConfigRequest request = new ConfigRequest(Request.Method.GET, UrlBuilder.buildConfigUrl(keys),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Logger.log("hot_news", "new server config: " + response);
                            JSONObject json = new JSONObject(response);
                            // A missing key reads as 0, and that 0 is stored as the interval.
                            int refreshInterval = json.optInt("HOT_NEWS_QUERY_INTERVAL_TIME");
                            Logger.log("hot_news", "refresh interval: " + refreshInterval);
                            SharedPrefs prefs = SharedPrefs.getInstance()
                                    .getPrefs("com.go.news_sdk.hot_news_preferences");
                            prefs.putInt("SP_KEY_HOT_NEWS_REFRESH_INTERVAL", refreshInterval);
                            prefs.commit();
                        } catch (JSONException e) {
                            Logger.log("hot_news", e);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("hot_news", error);
            }
        });
        RequestManager.getInstance().add(request);
    }

    /**
     * Starts both the basis and hot-news fetches, but only when NewsSDK already holds a context.
     */
    public static class BasisConfigReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NewsSDK.getContext() != null) {
                StringBuilder builder = new StringBuilder();
                // Builds "details_way,sdkbanner_control,newspage_sdkcontrol,sdklist_name", which
                // are the same four keys that fetchBasisConfig reads back from the response.
                builder.append("details_way")
                        .append(",")
                        .append("sdkbanner_control")
                        .append(",")
                        .append("newspage_sdkcontrol")
                        .append(",")
                        .append("sdklist_name");
                ConfigManager.getInstance().fetchBasisConfig(context, "1090", builder.toString());
                // 和基础配置一起请求hot news配置
                ConfigManager.getInstance().fetchHotNewsConfig("HOT_NEWS_QUERY_INTERVAL_TIME");
            }
        }
    }
}
