package com.evrotia.darlingclock.event.ad;

import com.facebook.ads.NativeAd;

import java.util.List;

/**
 * Facebook native ads loaded to dilute a theme-shop entrance's ad, posted on the EventBus by
 * AdModuleManager right after the entrance's AdLoadEvent.
 */
public class FbDilutionAdLoadEvent {

    private final int moduleId;

    /**
     * The list is stored as passed, so a listener sees any later change the sender makes to it.
     */
    private final List<NativeAd> ads;

    public FbDilutionAdLoadEvent(int moduleId, List<NativeAd> ads) {
        this.moduleId = moduleId;
        this.ads = ads;
    }

    public int getModuleId() {
        return moduleId;
    }

    public List<NativeAd> getAds() {
        return ads;
    }
}
