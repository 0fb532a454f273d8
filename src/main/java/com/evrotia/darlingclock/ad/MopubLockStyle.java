/*
 * An AdSlot for a lock-screen ad that is always enabled and ready, loads valid cache items,
 * returns false from canShow, and names the mopub_lock layout. The main-image processor is a
 * cached anonymous BitmapProcessor that calls BitmapUtils.createRoundedBitmap for every bitmap it
 * receives. MopubSmsStyle and MopubThemeDetailStyle extend this class and override only the layout
 * and icon choices.
 */
package com.evrotia.darlingclock.ad;

import android.content.Context;
import android.graphics.Bitmap;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.BitmapUtils;
import com.evrotia.darlingclock.Utils.image.RoundedBitmapProcessor;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * The type Mopub lock style.
 *
 */
public class MopubLockStyle extends AdSlot {

    /**
     * Post processor.
     */
    private BitmapProcessor mPostProcessor;

    /**
     * Icon processor.
     */
    private BitmapProcessor mIconProcessor;

    /**
     * Instantiates a new Mopub lock style.
     *
     * @param adSlotId the ad slot id
     */
    public MopubLockStyle(int adSlotId) {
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
    public int getPriority() {
        return R.layout.mopub_lock;
    }

    @Override
    public BitmapProcessor getMainImageConfig() {
        if (null == mPostProcessor) {
            // Only the processor object is cached; the context and the ad_banner_height dimension
            // are looked up again inside each process call.
            mPostProcessor = new BitmapProcessor() {
                @Override
                public Bitmap process(Bitmap from) {
                    Context context = DarlingAlarmApp.getInstance().getApplicationContext();
                    // The target is screen width less 52dp by the ad_banner_height pixel size,
                    // with 4dp corners.
                    Bitmap bitmap = BitmapUtils.createRoundedBitmap(from, DrawUtils.dip2px(4),
                        DrawUtils.sWidthPixels - DrawUtils.dip2px(52), context.getResources().getDimensionPixelSize(R.dimen.ad_banner_height));
                    // If createRoundedBitmap returns null, the unrounded source bitmap is passed
                    // on rather than null.
                    return bitmap != null ? bitmap : from;
                }
            };
        }
        return mPostProcessor;
    }

    @Override
    public BitmapProcessor getIconImageConfig() {
        if (null == mIconProcessor) {
            // The icon is a 34dp square with 4dp corners, created once and reused.
            mIconProcessor = new RoundedBitmapProcessor(DrawUtils.dip2px(4), DrawUtils.dip2px(34), DrawUtils.dip2px(34));
        }
        return mIconProcessor;
    }

    @Override
    public ImageSize getDisplaySize() {
        // The width equals the processed main-image width, but the height is a fixed 120dp, not
        // ad_banner_height.
        return new ImageSize(DrawUtils.sWidthPixels - DrawUtils.dip2px(52), DrawUtils.dip2px(120));
    }
}
