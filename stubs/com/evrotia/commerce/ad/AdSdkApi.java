// Stand-in for the commerce ad SDK's facade com.evrotia.commerce.ad.AdSdkApi (an outside SDK no
// registry serves). It serves no ad: every load answers through the load listener's onAdFail,
// so the app's no-ad paths run. Settings and statistics are logged, nothing is sent.
package com.evrotia.commerce.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.params.ClientParams;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

public class AdSdkApi {

    private static final String TAG = "AdSdkApi";

    /** The status code of a load that found no ad. */
    private static final int STATUS_NO_AD = 21;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static boolean enableLog;

    private static void log(String message) {
        // Kept at verbose level unless the app enabled the SDK's log.
        Log.println(enableLog ? Log.INFO : Log.VERBOSE, TAG, message);
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void setSdkThreadPool(int poolSize) {
        log("setSdkThreadPool " + poolSize);
    }

    public static void initSDK(Context context, String packageName, String goId, String deviceKey,
                               String channelKey, ClientParams clientParams) {
        log("initSDK " + packageName + " goid=" + goId + " deviceKey=" + deviceKey + " channel="
                + channelKey + " " + clientParams);
    }

    public static void setClientParams(Context context, ClientParams clientParams) {
        log("setClientParams " + clientParams);
    }

    public static void configIntelligentPreload(Context context, boolean enable) {
        log("configIntelligentPreload " + enable);
    }

    /** Whether ads are blocked for this user's region; no region is blocked here. */
    public static boolean isNoad(Context context) {
        return false;
    }

    /**
     * Loads the ads of a module. There is no ad to serve, so the listener's onAdFail is called,
     * on the main thread after the caller's current task, as the SDK answers a finished load.
     */
    public static void loadAdBean(final AdSdkParamsBuilder params) {
        log("loadAdBean " + params + ": no ad");
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (params.mLoadAdvertDataListener != null) {
                    params.mLoadAdvertDataListener.onAdFail(STATUS_NO_AD);
                }
            }
        });
    }

    /** Days since the install, counting the install day as day 1. */
    public static int calculateCDays(Context context, long installTime) {
        long now = System.currentTimeMillis();
        if (installTime <= 0 || installTime > now) {
            return 1;
        }
        return (int) ((now - installTime) / DAY_MILLIS) + 1;
    }

    public static void showAdvert(Context context, AdInfoBean adInfoBean, String tabCategory,
                                  String remark) {
        log("showAdvert " + adInfoBean + " tab=" + tabCategory + " remark=" + remark);
    }

    /** Records the click on an offline ad and opens the ad's link. */
    public static void clickAdvertWithToast(Context context, AdInfoBean adInfoBean,
                                            String tabCategory, String remark, boolean isShowToast) {
        log("clickAdvert " + adInfoBean + " tab=" + tabCategory + " remark=" + remark
                + " toast=" + isShowToast);
        if (adInfoBean == null || TextUtils.isEmpty(adInfoBean.getDetail())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfoBean.getDetail()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "clickAdvert: no app opens " + adInfoBean.getDetail());
        }
    }

    public static void sdkAdShowStatistic(Context context, BaseModuleDataItemBean moduleDataItemBean,
                                          SdkAdSourceAdWrapper adWrapper, String position) {
        log("sdkAdShowStatistic " + moduleDataItemBean + " " + adWrapper + " at " + position);
    }

    public static void sdkAdClickStatistic(Context context, BaseModuleDataItemBean moduleDataItemBean,
                                           SdkAdSourceAdWrapper adWrapper, String position) {
        log("sdkAdClickStatistic " + moduleDataItemBean + " " + adWrapper + " at " + position);
    }

    /** The SDK watches the activities the app starts; here each start is logged. */
    public static void startActivity(Context context, Intent intent) {
        log("startActivity " + intent);
    }
}
