package com.evrotia.darlingclock.service;

import com.evrotia.goclockex.R;

/**
 * Live wallpaper of the niello style: the clock over the luxury picture.
 */
public class LiveWallpaperLuxuryService extends LiveWallpaperService {

    /**
     * Same clock drawing as the base service, over the luxury picture.
     */
    @Override
    protected int getBackgroundRes() {
        return R.drawable.live_wallpaper_luxury;
    }
}
