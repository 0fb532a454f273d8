/*
 * Sets up the exit-app ad slot for AdSlot. It loads items according to AdCacheItem.isValid, always
 * reports itself ready and never able to show, and builds its banner and icon bitmap processors
 * once, on first request.
 */
package com.evrotia.darlingclock.ad;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.Utils.image.RoundedBitmapProcessor;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class ExitAppAdStrategy extends AdSlot {

    /**
     * Both processors start null and are built on first use, then reused.
     */
    private com.nostra13.universalimageloader.core.process.BitmapProcessor bannerConfig;
    private com.nostra13.universalimageloader.core.process.BitmapProcessor iconConfig;

    public ExitAppAdStrategy(int adPosition) {
        super(adPosition);
    }

    @Override
    public boolean canLoad(AdCacheItem cacheItem) {
        return cacheItem.isValid();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public com.nostra13.universalimageloader.core.process.BitmapProcessor getMainImageConfig() {
        // The banner processor uses 0dp, the full screen width and 250dp, the same size that
        // getDisplaySize reports.
        if (bannerConfig == null) {
            RoundedBitmapProcessor imgDisplayOptions = new RoundedBitmapProcessor(
                    DrawUtils.dip2px(0.0F), DrawUtils.sWidthPixels, DrawUtils.dip2px(250));
            bannerConfig = imgDisplayOptions;
        }
        return bannerConfig;
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public com.nostra13.universalimageloader.core.process.BitmapProcessor getIconImageConfig() {
        // The icon processor uses 30dp and 60dp for both sizes.
        if (iconConfig == null) {
            RoundedBitmapProcessor imgDisplayOptions = new RoundedBitmapProcessor(DrawUtils.dip2px(30),
                    DrawUtils.dip2px(60), DrawUtils.dip2px(60));
            iconConfig = imgDisplayOptions;
        }
        return iconConfig;
    }

    @Override
    public ImageSize getDisplaySize() {
        return new ImageSize(DrawUtils.sWidthPixels, DrawUtils.dip2px(250));
    }

    @Override
    public int getPriority() {
        return R.layout.mopub_exit_app;
    }
}
