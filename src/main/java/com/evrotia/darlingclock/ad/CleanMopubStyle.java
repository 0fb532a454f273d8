/*
 * An AdSlot that is always enabled and ready and loads any cache item that reports itself valid.
 * canShow returns false, and getPriority hands back the mopub_clean layout id. The main-image and
 * icon processors are built on first request and reused after that. Because of this, screen-width
 * values are captured once, while getDisplaySize recomputes its size on every call.
 */
package com.evrotia.darlingclock.ad;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.Utils.image.RoundedBitmapProcessor;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * The type Clean mopub style.
 *
 */
public class CleanMopubStyle extends AdSlot {

    /**
     * Post processor.
     */
    private BitmapProcessor mPostProcessor;

    /**
     * Icon processor.
     */
    private BitmapProcessor mIconProcessor;

    /**
     * Instantiates a new Clean mopub style.
     *
     * @param adSlotId the ad slot id
     */
    public CleanMopubStyle(int adSlotId) {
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
        // The cache must be non-null, and the answer rests entirely on cache.isValid().
        return cache.isValid();
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public int getPriority() {
        // The value returned here is a layout resource id, not a numeric rank.
        return R.layout.mopub_clean;
    }

    @Override
    public BitmapProcessor getMainImageConfig() {
        if (null == mPostProcessor) {
            // Corners get a 4dp radius, and the width is the screen width less 66dp; on a 1080px
            // screen where dip2px(66) gives 198px, that is 882px wide by dip2px(144) tall.
            mPostProcessor = new RoundedBitmapProcessor(DrawUtils.dip2px(4), DrawUtils.sWidthPixels - DrawUtils.dip2px(66), DrawUtils.dip2px(144));
        }
        return mPostProcessor;
    }

    @Override
    public BitmapProcessor getIconImageConfig() {
        if (null == mIconProcessor) {
            // The icon is a 40dp square with 4dp corners, created once and shared by later calls.
            mIconProcessor = new RoundedBitmapProcessor(DrawUtils.dip2px(4), DrawUtils.dip2px(40), DrawUtils.dip2px(40));
        }
        return mIconProcessor;
    }

    @Override
    public ImageSize getDisplaySize() {
        // A new size is built on each call; it is screen width less 52dp, which is 14dp wider than
        // the processed main image, and 120dp tall.
        return new ImageSize(DrawUtils.sWidthPixels - DrawUtils.dip2px(52), DrawUtils.dip2px(120));
    }
}
