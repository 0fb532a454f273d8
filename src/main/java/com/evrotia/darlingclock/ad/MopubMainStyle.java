/*
 * An AdSlot for the main screen that is ready, loads valid cache items, and names the mopub_main
 * layout; isEnabled and canShow are inherited. The main-image processor and getDisplaySize both
 * use the screen width minus the RecyclerView's left and right paddings, at 75dp tall, so the two
 * stay in step. The icon processor depends on the theme's lite flag. Both processors are created
 * on first request and kept afterwards.
 */
package com.evrotia.darlingclock.ad;

import android.content.Context;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.image.RoundedBitmapProcessor;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * The type Mopub main style.
 *
 */
public class MopubMainStyle extends AdSlot {

    /**
     * Post processor.
     */
    private BitmapProcessor mPostProcessor;

    /**
     * Icon processor.
     */
    private BitmapProcessor mIconProcessor;

    /**
     * Instantiates a new Mopub main style.
     *
     * @param adSlotId the ad slot id
     */
    public MopubMainStyle(int adSlotId) {
        super(adSlotId);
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
    public int getPriority() {
        return R.layout.mopub_main;
    }

    @Override
    public BitmapProcessor getMainImageConfig() {
        if (null == mPostProcessor) {
            Context context = DarlingAlarmApp.getInstance().getApplicationContext();
            int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.main_recyclerview_padding_left);
            int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.main_recyclerview_padding_right);
            // This mirrors getDisplaySize exactly, so a change to one side's size must be copied
            // to the other.
            mPostProcessor = new RoundedBitmapProcessor(DrawUtils.dip2px(4), DrawUtils.sWidthPixels - paddingLeft - paddingRight, DrawUtils.dip2px(75));
        }
        return mPostProcessor;
    }

    @Override
    public BitmapProcessor getIconImageConfig() {
        if (mIconProcessor == null) {
            Context context = DarlingAlarmApp.getInstance().getApplicationContext();
            // The lite flag is read only when the icon processor is first built, so a later theme
            // change keeps the first choice.
            boolean isLite = ThemeManager.getInstance().isLite();
            int iconWidth = context.getResources().getDimensionPixelSize(isLite ? R.dimen.main_alarm_fb_icon_width_lite
                : R.dimen.main_alarm_fb_icon_width);
            // In lite mode the radius is dip2px of half the lite icon width, for example
            // dip2px(60) for a 120px width; otherwise it is dip2px(3). The icon stays an
            // iconWidth-pixel square.
            mIconProcessor = new RoundedBitmapProcessor(DrawUtils.dip2px(isLite ? iconWidth / 2 : 3), iconWidth, iconWidth);
        }
        return mIconProcessor;
    }

    @Override
    public ImageSize getDisplaySize() {
        // Unlike the cached processors, the paddings are re-read from resources on every call.
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.main_recyclerview_padding_left);
        int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.main_recyclerview_padding_right);
        return new ImageSize(DrawUtils.sWidthPixels - paddingLeft - paddingRight, DrawUtils.dip2px(75));
    }
}
