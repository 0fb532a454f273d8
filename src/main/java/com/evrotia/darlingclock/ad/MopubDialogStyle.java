/*
 * An AdSlot for a dialog ad that is always enabled and ready, loads valid cache items, and returns
 * false from canShow. The main-image processor takes its height from the ad_banner_dialog_height
 * dimension instead of a dp constant, and it sets rounding style 2. Both processors are created
 * lazily and cached. The display width matches the processed main-image width, so both must change
 * together.
 */
package com.evrotia.darlingclock.ad;

import android.content.Context;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.image.RoundedBitmapProcessor;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * The type Mopub dialog style.
 *
 */
public class MopubDialogStyle extends AdSlot {

    /**
     * Post processor.
     */
    private BitmapProcessor mPostProcessor;

    /**
     * Icon processor.
     */
    private BitmapProcessor mIconProcessor;

    /**
     * Instantiates a new Mopub dialog style.
     *
     * @param adSlotId the ad slot id
     */
    public MopubDialogStyle(int adSlotId) {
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
        return cache.isValid();
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public BitmapProcessor getMainImageConfig() {
        if (null == mPostProcessor) {
            Context context = DarlingAlarmApp.getInstance().getApplicationContext();
            // The width is screen width less 50dp, the same as getDisplaySize; the cast on the
            // next line is valid because the field was just assigned a RoundedBitmapProcessor.
            mPostProcessor = new RoundedBitmapProcessor(DrawUtils.dip2px(4), DrawUtils.sWidthPixels - DrawUtils.dip2px(50), context.getResources().getDimensionPixelSize(R.dimen.ad_banner_dialog_height));
            ((RoundedBitmapProcessor) mPostProcessor).setStyle(2);
        }
        return mPostProcessor;
    }

    @Override
    public BitmapProcessor getIconImageConfig() {
        if (null == mIconProcessor) {
            // The icon is a 34dp square with 4dp corners, built on first call only.
            mIconProcessor = new RoundedBitmapProcessor(DrawUtils.dip2px(4), DrawUtils.dip2px(34), DrawUtils.dip2px(34));
        }
        return mIconProcessor;
    }

    @Override
    public ImageSize getDisplaySize() {
        // The display area is 90dp tall, which is a fixed dp value, while the processed bitmap
        // height comes from a dimension resource.
        return new ImageSize(DrawUtils.sWidthPixels - DrawUtils.dip2px(50), DrawUtils.dip2px(90));
    }
}
