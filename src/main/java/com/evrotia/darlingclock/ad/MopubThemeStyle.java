/*
 * An AdSlot for a theme ad that is always enabled and ready, loads valid cache items, returns
 * false from canShow, and names the mopub_theme layout. It configures only an icon processor, so
 * the main-image config and display size come from AdSlot.
 */
package com.evrotia.darlingclock.ad;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.Utils.image.RoundedBitmapProcessor;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * The type Mopub theme style.
 *
 */
public class MopubThemeStyle extends AdSlot {

    /**
     * Icon processor.
     */
    private BitmapProcessor mIconProcessor;

    /**
     * Instantiates a new Mopub theme style.
     *
     * @param adSlotId the ad slot id
     */
    public MopubThemeStyle(int adSlotId) {
        super(adSlotId);
    }


    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean canLoad(AdCacheItem cache) {
        // The cache must be non-null; validity alone decides loading.
        return cache.isValid();
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public int getPriority() {
        return R.layout.mopub_theme;
    }

    @Override
    public BitmapProcessor getIconImageConfig() {
        if (null == mIconProcessor) {
            // The icon is a 76dp square with 9dp corners, built on first request and returned
            // unchanged after that.
            mIconProcessor = new RoundedBitmapProcessor(DrawUtils.dip2px(9), DrawUtils.dip2px(76), DrawUtils.dip2px(76));
        }
        return mIconProcessor;
    }
}
