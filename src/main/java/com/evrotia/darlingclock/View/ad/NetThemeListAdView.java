package com.evrotia.darlingclock.View.ad;

import android.content.Context;

import com.evrotia.goclockex.R;

/**
 * The ad row of the theme shop's theme list.
 */
public class NetThemeListAdView extends AdBaseView {

    /**
     * Has no constructor that layout inflation could use; it is built in code only.
     */
    public NetThemeListAdView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_net_theme_list_ad;
    }
}
