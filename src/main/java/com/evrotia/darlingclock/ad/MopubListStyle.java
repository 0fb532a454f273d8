/*
 * An AdSlot for list placement that overrides only loading, readiness, canShow and the two image
 * configs; isEnabled, getPriority and getDisplaySize come from AdSlot. The main image is rounded
 * to the RecyclerView's inner width and 75dp tall. The processor is built on first use and reused.
 */
package com.evrotia.darlingclock.ad;

import android.content.Context;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.image.RoundedBitmapProcessor;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * The type Mopub list style.
 *
 */
public class MopubListStyle extends AdSlot {

    /**
     * Post processor.
     */
    private BitmapProcessor mPostProcessor;

    /**
     * Instantiates a new Mopub list style.
     *
     * @param adSlotId the ad slot id
     */
    public MopubListStyle(int adSlotId) {
        super(adSlotId);
    }


    @Override
    public boolean canLoad(AdCacheItem cache) {
        // The cache is dereferenced directly, so callers must pass a non-null item.
        return cache.isValid();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public BitmapProcessor getMainImageConfig() {
        if (null == mPostProcessor) {
            Context context = DarlingAlarmApp.getInstance().getApplicationContext();
            int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.main_recyclerview_padding_left);
            int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.main_recyclerview_padding_right);
            // The width is the screen width minus both RecyclerView paddings; for example, 1080px
            // with 48px on each side gives 984px.
            mPostProcessor = new RoundedBitmapProcessor(DrawUtils.dip2px(4), DrawUtils.sWidthPixels - paddingLeft - paddingRight, DrawUtils.dip2px(75));
        }
        return mPostProcessor;
    }

    @Override
    public BitmapProcessor getIconImageConfig() {
        // Returning null means no icon processor is supplied for this slot.
        return null;
    }
}
