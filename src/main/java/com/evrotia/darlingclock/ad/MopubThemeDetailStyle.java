package com.evrotia.darlingclock.ad;

import com.evrotia.darlingclock.Manager.ad.AdSwitchManager;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * The type Mopub theme detail style.
 *
 */
public class MopubThemeDetailStyle extends MopubLockStyle {

    /**
     * Instantiates a new Mopub theme detail style.
     *
     * @param adSlotId the ad slot id
     */
    public MopubThemeDetailStyle(int adSlotId) {
        super(adSlotId);
    }

    @Override
    public BitmapProcessor getIconImageConfig() {
        // No icon processing for this slot, so icons are shown as loaded.
        return null;
    }

    /**
     * The layout is chosen on each call, so switching the feature takes effect on the next call.
     */
    @Override
    public int getPriority() {
        // Feature switch 4384 selects the old-style layout.
        return AdSwitchManager.getInstance().isFeatureEnabled(4384) ? R.layout.layout_theme_detail_bottom_mopub_ad_old_style
            : R.layout.layout_theme_detail_bottom_mopub_ad;
    }
}
