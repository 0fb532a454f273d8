package com.evrotia.darlingclock.View.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.evrotia.darlingclock.Manager.AppSettings;

/**
 * The ad shown over the theme shop when it opens or when a theme preview is left, in the layout
 * AppSettings picks for the entrance; its close button has the id ad_close.
 */
public class EnterOrExitThemeShopAdView extends AdBaseView {

    public EnterOrExitThemeShopAdView(Context context) {
        super(context);
    }

    public EnterOrExitThemeShopAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        // Read each time an ad is inflated, so the layout follows the entrance of the ad being
        // bound.
        return AppSettings.getInstance(getContext()).getThemeShopAdLayout(getEntrance());
    }
}
