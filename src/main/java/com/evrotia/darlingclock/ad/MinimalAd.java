/*
 * Slot for modules 2714, 2986 and 9875 that caches ads without fetching their images, so it
 * supplies no processors and no size.
 */
package com.evrotia.darlingclock.ad;

public class MinimalAd extends AdSlot {

    public MinimalAd(int adsType) {
        super(adsType);
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public boolean canLoad(AdCacheItem ad) {
        return ad.isValid();
    }

    @Override
    public boolean isReady() {
        // False makes AdManager2 stop after storing a loaded item, so no images are fetched and
        // onAdReady is not sent for this slot.
        return false;
    }

    @Override
    public com.nostra13.universalimageloader.core.process.BitmapProcessor getMainImageConfig() {
        return null;
    }

    @Override
    public com.nostra13.universalimageloader.core.process.BitmapProcessor getIconImageConfig() {
        return null;
    }

    @Override
    public com.nostra13.universalimageloader.core.assist.ImageSize getDisplaySize() {
        return null;
    }
}
