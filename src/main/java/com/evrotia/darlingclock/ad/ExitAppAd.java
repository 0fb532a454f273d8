/*
 * Slot for module 4044 that shows one image at full screen width and 250dp tall, with no icon
 * processor and no background refill after an ad is served.
 */
package com.evrotia.darlingclock.ad;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.Utils.image.RoundedBitmapProcessor;
import com.evrotia.goclockex.R;

public class ExitAppAd extends AdSlot {
    private com.nostra13.universalimageloader.core.process.BitmapProcessor mainImageConfig;

    public ExitAppAd(int adsType) {
        super(adsType);
    }

    @Override
    public com.nostra13.universalimageloader.core.process.BitmapProcessor getMainImageConfig() {
        // Built once and reused; its width and height match getDisplaySize.
        if (mainImageConfig == null) {
            mainImageConfig = new RoundedBitmapProcessor(DrawUtils.dip2px(0), DrawUtils.sWidthPixels, DrawUtils.dip2px(250));
        }
        return mainImageConfig;
    }

    @Override
    public com.nostra13.universalimageloader.core.process.BitmapProcessor getIconImageConfig() {
        return null;
    }

    @Override
    public com.nostra13.universalimageloader.core.assist.ImageSize getDisplaySize() {
        return new com.nostra13.universalimageloader.core.assist.ImageSize(DrawUtils.sWidthPixels, DrawUtils.dip2px(250));
    }

    @Override
    public int getPriority() {
        // A layout resource id, which AdManager2 passes as the priority argument of its load
        // request.
        return R.layout.mopub_exit_app;
    }

    @Override
    public boolean canShow() {
        // False, so AdManager2 starts no background refill after showAd or getAD for this slot.
        return false;
    }

    @Override
    public boolean canLoad(AdCacheItem ad) {
        // AdManager2 drops a cached ad for which this returns true.
        return ad.isValid();
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
