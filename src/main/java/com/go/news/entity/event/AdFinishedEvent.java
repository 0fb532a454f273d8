package com.go.news.entity.event;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

/**
 * Posted on the EventBus when an ad of the news module has loaded.
 */
public class AdFinishedEvent {

    private final int mAdModuleId;
    private final AdModuleInfoBean mAdModuleInfoBean;

    /**
     * The bean is passed through as given, and may be null if the poster passes null.
     */
    public AdFinishedEvent(int adModuleId, AdModuleInfoBean adModuleInfoBean) {
        mAdModuleId = adModuleId;
        mAdModuleInfoBean = adModuleInfoBean;
    }

    /**
     * @return the place of the ad: 4097 recommend screen, 4099 news view list, 4101 module list
     */
    public int getAdModuleId() {
        return mAdModuleId;
    }

    /**
     * This is the loaded ad, exactly as the poster handed it over.
     */
    public AdModuleInfoBean getAdModuleInfoBean() {
        return mAdModuleInfoBean;
    }
}
