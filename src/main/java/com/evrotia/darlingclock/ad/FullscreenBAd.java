/*
 * Slot for module 4038 that sizes its banner to the screen width minus 60dp at a 900 by 572 ratio
 * and its icon to 56dp square.
 */
package com.evrotia.darlingclock.ad;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.Utils.image.RoundedBitmapProcessor;
import com.evrotia.goclockex.R;

public class FullscreenBAd extends AdSlot {
    private com.nostra13.universalimageloader.core.process.BitmapProcessor mainImageConfig;
    private com.nostra13.universalimageloader.core.process.BitmapProcessor iconImageConfig;

    public FullscreenBAd(int adsType) {
        super(adsType);
    }

    @Override
    public com.nostra13.universalimageloader.core.process.BitmapProcessor getMainImageConfig() {
        if (mainImageConfig == null) {
            int width = DrawUtils.sWidthPixels - DrawUtils.dip2px(60);
            // The multiply comes before the integer divide, so a 1000px width gives 572000 / 900 =
            // 635.
            int height = width * 572 / 900;
            mainImageConfig = new RoundedBitmapProcessor(0, width, height);
        }
        return mainImageConfig;
    }

    @Override
    public com.nostra13.universalimageloader.core.process.BitmapProcessor getIconImageConfig() {
        if (iconImageConfig == null) {
            // Icon processor with 56dp sides and a first argument of 28dp, built once and reused.
            iconImageConfig = new RoundedBitmapProcessor(DrawUtils.dip2px(28), DrawUtils.dip2px(56), DrawUtils.dip2px(56));
        }
        return iconImageConfig;
    }

    @Override
    public com.nostra13.universalimageloader.core.assist.ImageSize getDisplaySize() {
        // Recomputed on each call with the same formula as getMainImageConfig, so the decoded size
        // and the processor agree.
        int width = DrawUtils.sWidthPixels - DrawUtils.dip2px(60);
        int height = width * 572 / 900;
        return new com.nostra13.universalimageloader.core.assist.ImageSize(width, height);
    }

    @Override
    public int getPriority() {
        return R.layout.mopub_fullscreenb;
    }

    @Override
    public boolean canShow() {
        // False, so AdManager2 starts no background refill after showAd or getAD for this slot.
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
