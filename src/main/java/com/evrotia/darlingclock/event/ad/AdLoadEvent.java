package com.evrotia.darlingclock.event.ad;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

/**
 * An ad was loaded for a theme-shop entrance. Posted on the EventBus by AdModuleManager; the
 * module id is the entrance number the ad was loaded for.
 */
public class AdLoadEvent {

    private final int moduleId;

    /**
     * The reference is stored, not copied, so every listener sees the same bean and any later
     * changes to it.
     */
    private final AdModuleInfoBean adModuleInfoBean;

    public AdLoadEvent(int moduleId, AdModuleInfoBean adModuleInfoBean) {
        this.moduleId = moduleId;
        this.adModuleInfoBean = adModuleInfoBean;
    }

    public int getModuleId() {
        return moduleId;
    }

    public AdModuleInfoBean getAdModuleInfoBean() {
        return adModuleInfoBean;
    }
}
