/*
 * Slot shared by modules 2164, 2712 and 4028, each with its own instance, using a fixed 272 by
 * 140dp banner and a 56dp icon that do not depend on screen width.
 */
package com.evrotia.darlingclock.ad;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.Utils.image.RoundedBitmapProcessor;
import com.evrotia.goclockex.R;

public class UnlockScreenAd extends AdSlot {
    private com.nostra13.universalimageloader.core.process.BitmapProcessor mainImageConfig;
    private com.nostra13.universalimageloader.core.process.BitmapProcessor iconImageConfig;

    public UnlockScreenAd(int adsType) {
        super(adsType);
    }

    @Override
    public com.nostra13.universalimageloader.core.process.BitmapProcessor getMainImageConfig() {
        if (mainImageConfig == null) {
            // Same 272 by 140dp size as getDisplaySize, built once and reused.
            mainImageConfig = new RoundedBitmapProcessor(DrawUtils.dip2px(2), DrawUtils.dip2px(272), DrawUtils.dip2px(140));
        }
        return mainImageConfig;
    }

    @Override
    public com.nostra13.universalimageloader.core.process.BitmapProcessor getIconImageConfig() {
        if (iconImageConfig == null) {
            // 56dp square icon processor with a 7dp first argument.
            iconImageConfig = new RoundedBitmapProcessor(DrawUtils.dip2px(7), DrawUtils.dip2px(56), DrawUtils.dip2px(56));
        }
        return iconImageConfig;
    }

    @Override
    public com.nostra13.universalimageloader.core.assist.ImageSize getDisplaySize() {
        return new com.nostra13.universalimageloader.core.assist.ImageSize(DrawUtils.dip2px(272),
                DrawUtils.dip2px(140));
    }

    @Override
    public int getPriority() {
        return R.layout.mopub_unlock_fullscreen;
    }

    @Override
    public boolean canShow() {
        // False, so no background refill follows showAd or getAD; loadNext also returns early for
        // 4028, so that module loads only through foreground requests.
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
