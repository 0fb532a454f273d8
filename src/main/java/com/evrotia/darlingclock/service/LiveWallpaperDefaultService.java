package com.evrotia.darlingclock.service;

import com.evrotia.goclockex.R;

/**
 * Live wallpaper of the default theme: the clock over the sunrise picture.
 */
public class LiveWallpaperDefaultService extends LiveWallpaperService {

    /**
     * Only the picture differs; drawing and ticking come from LiveWallpaperService.
     */
    @Override
    protected int getBackgroundRes() {
        return R.drawable.live_wallpaper_sunrise;
    }
}
