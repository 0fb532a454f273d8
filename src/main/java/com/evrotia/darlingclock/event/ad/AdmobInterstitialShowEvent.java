package com.evrotia.darlingclock.event.ad;

/**
 * An AdMob interstitial loaded for a theme-shop entrance was shown. Posted on the EventBus by
 * AdModuleManager; the module id is the entrance number the ad was loaded for.
 */
public class AdmobInterstitialShowEvent {

    /**
     * Listeners match this against the entrance number the interstitial was loaded for.
     */
    private final int moduleId;

    public AdmobInterstitialShowEvent(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }
}
