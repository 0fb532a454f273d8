package com.evrotia.darlingclock.Manager.click;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.ad.AdObjectHelper;

/**
 * Reports a click on an ad-network ad of the theme shop to the ad SDK's statistics.
 */
public class AdClickTracker {

    /**
     * Only ad-network ads are reported, through their first wrapped ad, as AdCacheItem does.
     */
    public static void track(AdModuleInfoBean adModuleInfoBean) {
        SdkAdSourceAdWrapper adWrapper = AdObjectHelper.getFirstAdWrapper(adModuleInfoBean);
        // Without an SDK wrapper (an offline ad, or no ad) nothing is reported; the log line below
        // still runs.
        if (adWrapper != null) {
            AdSdkApi.sdkAdClickStatistic(DarlingAlarmApp.getInstance().getApplicationContext(),
                    adModuleInfoBean.getModuleDataItemBean(), adWrapper, "");
        }
        LogUtils2.log("AdClickTracker", "sdkAdClickStatistic " + adModuleInfoBean + " " + adWrapper);
    }
}
