package com.evrotia.darlingclock.ad;

/**
 * Slot for interstitial ads, which the ad network shows by itself: there are no pictures to
 * prefetch, so a loaded ad is reported ready at once, and no background reload follows a show.
 */
public class InterstitialAd extends AdSlot {

    public InterstitialAd(int adsType) {
        super(adsType);
    }

    @Override
    public boolean canShow() {
        return false;
    }

    /**
     * isValid returns the expiry flag, so an expired item is the one to replace.
     */
    @Override
    public boolean canLoad(AdCacheItem ad) {
        return ad.isValid();
    }

    @Override
    public boolean isReady() {
        // Always true, because this slot has no pictures to wait for.
        return true;
    }
}
