/*
 * Fetches remote A/B test settings and hands them to the config models it owns. Each config object
 * is created once with the manager and exposed through getters, and the constructor gives three of
 * them defaults through refresh(). fetchAbTestData() builds an AbtestCenterService request for
 * sids 161, 162 and 173. Its response callback splits the "datas" object into per-sid
 * "infos_<sid>" entries, and applySubConfig() feeds each entry to the matching configs. The
 * requesting flag is shared between the fetch call and its callbacks and keeps two fetches from
 * overlapping.
 */
package com.evrotia.darlingclock.model;

import android.content.Context;

import com.gau.go.gostaticsdk.utiltool.Machine;
import com.gau.utils.net.request.THttpRequest;
import com.gomo.abtestcenter.AbtestCenterService;
import com.gomo.abtestcenter.exception.ParamException;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.module.statistics.InstallTimeUtils;

import java.util.Locale;

import org.json.JSONObject;

public class AbTestManager {
    /**
     * Sids sent in one fetch. The response handler reads only the "infos_<sid>" keys named in its
     * own applySubConfig() calls, so each value here needs a matching call there.
     */
    private static final int[] abTestSids = new int[]{161, 162, 173};

    private AdConfig adConfig = new AdConfig();
    private AbTestConfig abTestConfig = new AbTestConfig();
    private GetUpConfig getUpConfig = new GetUpConfig();

    private NewsConfig newsConfig = new NewsConfig();
    private RateConfig rateConfig = new RateConfig();
    private ReminderConfig reminderConfig = new ReminderConfig();
    private ScreenLockConfig screenLockConfig = new ScreenLockConfig();
    private LeagueConfig leagueConfig = new LeagueConfig();
    private GiftConfig giftConfig = new GiftConfig();

    /**
     * Set when a fetch starts and cleared by each of the three callbacks, so a second
     * fetchAbTestData() call in between returns at once.
     */
    private boolean requesting;


    /**
     * Only these three configs get default values here; the others stay as constructed until a
     * response is applied.
     */
    public AbTestManager() {
        getUpConfig.refresh();

        leagueConfig.refresh();
        reminderConfig.refresh();
    }

    public AdConfig getAdConfig() {
        return this.adConfig;
    }

    public AbTestConfig getAbTestConfig() {
        return abTestConfig;
    }

    public RateConfig getRateConfig() {
        return this.rateConfig;
    }

    public ReminderConfig getReminderConfig() {
        return this.reminderConfig;
    }

    public ScreenLockConfig getScreenLockConfig() {
        return this.screenLockConfig;
    }

    public LeagueConfig getLeagueConfig() {
        return this.leagueConfig;
    }

    /**
     * 获取abTest测试数据
     */
    public void fetchAbTestData() {
        if (requesting) {
            LogUtils2.i("AllABTestConfig", "<getABTestData> already requesting");
            return;
        }
        requesting = true;
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        AbtestCenterService.Builder builder = new AbtestCenterService.Builder();
        // The request carries the sid list, the app version code, the SIM country, the buy channel
        // and its type, the install-day count, 1 for day mode or 2 otherwise, and the Android ID;
        // the final a(context) call yields the service object.
        AbtestCenterService ats = builder
                .a(abTestSids)
                .a(Integer.valueOf("92").intValue())
                .b(175)
                .c(AlarmUtils.getVersionCode(context))
                .a(
                        Machine.getSimCountryIso(context, true))
                .b(AppSettings.getInstance(context).getBuyChannel())
                .d(AppSettings.getInstance(context).getBuyChannelType())
                .a(AbtestCenterService.Builder.Entrance.MAIN_PACKAGE)

                .e(getInstallDays(context))
                .f(DarlingAlarmApp.isDayMode() ? 1 : 2)
                .c(Machine.getAndroidId(context))
                .a(context);
        LogUtils2.d("AllABTestConfig", "abtest url >>> " + ats.a());
        try {
            ats.a(new AbtestCenterService.a() {

                @Override
                public void a(String result) {

                    LogUtils2.i("AllABTestConfig", "<getABTestData> response = " + result);

                    // A non-JSON body, or any failure while applying a config, is caught and
                    // logged here, and the flag below is still cleared.
                    try {
                        JSONObject json = new JSONObject(result);

                        // Without a "datas" object nothing is applied, but the callback still
                        // counts as finished.
                        JSONObject compassObject = json.optJSONObject("datas");
                        if (compassObject != null) {
                            applySubConfig(compassObject, screenLockConfig, 161);

                            applySubConfig(compassObject, adConfig, 162);

                            // The same "infos_173" entry is handed to four configs in turn.
                            applySubConfig(compassObject, abTestConfig, 173);
                            applySubConfig(compassObject, newsConfig, 173);

                            applySubConfig(compassObject, rateConfig, 173);
                            applySubConfig(compassObject, giftConfig, 173);

                            LogUtils2.i("AllABTestConfig", "<getABTestData> setup response successfully.");
                        }
                    } catch (Throwable e) {
                        LogUtils2.e("AllABTestConfig", e.getMessage());
                    }
                    requesting = false;
                }

                @Override
                public void a(THttpRequest arg0, String arg1, int arg2) {
                    LogUtils2.e("AllABTestConfig", "<getABTestData> error exception1 = " + arg1 + " " + arg2);
                    requesting = false;
                }

                @Override
                public void a(THttpRequest arg0, int arg1) {
                    // This callback also clears requesting, so later fetches can still run.
                    LogUtils2.e("AllABTestConfig", "<getABTestData> error exception2 = " + arg1);
                    requesting = false;
                }

            });
        } catch (ParamException e) {
            LogUtils2.e("AllABTestConfig", e.getErrorMessage());
        }
    }

    /**
     * 获取安装天数
     */
    private int getInstallDays(Context context) {
        // The install time is converted by AdSdkApi.calculateCDays into the day count sent with
        // the request.
        long time = InstallTimeUtils.getInstallTime(DarlingAlarmApp
                .getInstance().getApplicationContext());
        int installDays = AdSdkApi.calculateCDays(context, time);
        LogUtils2.i("AllABTestConfig", "获取ABTest配置时传递的安装天数是：" + installDays);
        return installDays;
    }

    private void applySubConfig(JSONObject compassObject, BaseModel config, int sid) {
        if (compassObject == null || config == null) {
            return;
        }

        JSONObject object = null;

        try {
            // Locale.ENGLISH keeps the sid in ASCII digits, giving keys such as "infos_162"
            // whatever the device locale.
            String infoKey = String.format(Locale.ENGLISH, "infos_%d", sid);
            object = compassObject.optJSONObject(infoKey);
            LogUtils2.i("AllABTestConfig", "<getABTestData> subConfig: sid = " + sid + " subConfig name = " + infoKey + " config = " + object);
            // When the key is absent, object is null and the exception that follows is caught
            // below, so the other sids are still applied.
            config.readFromJson(object);
            LogUtils2.i("AllABTestConfig", "<getABTestData> setup subConfig successfully.");
            // Reached only after a successful read; passes the entry's abtest_id and filter_id,
            // together with its sid, to AbtestCenterService.
            AbtestCenterService.a(DarlingAlarmApp.getInstance().getApplicationContext(),
                    175, sid, object.optInt("abtest_id"), object.optInt("filter_id"));
        } catch (Throwable e) {
            LogUtils2.e("AllABTestConfig", "fail to setup config, sid: " + sid + " configObj: " + object + " because: " + e.getMessage());
        }
    }
}
