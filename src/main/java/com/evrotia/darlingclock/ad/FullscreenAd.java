package com.evrotia.darlingclock.ad;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Full-screen native slot: the banner is decoded at the screen's size and the item reported ready
 * once its pictures are in. It has no MoPub layout of its own.
 */
public class FullscreenAd extends AdSlot {

    public FullscreenAd(int adsType) {
        super(adsType);
    }

    @Override
    public ImageSize getDisplaySize() {
        // The banner is decoded at the full screen size in pixels, e.g. 1080 x 1920 on such a
        // display.
        return new ImageSize(DrawUtils.sWidthPixels, DrawUtils.sHeightPixels);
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
        return true;
    }
}
