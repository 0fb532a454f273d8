package com.evrotia.darlingclock.View.ad;

import android.content.Context;

import com.evrotia.goclockex.R;

/**
 * The ad page after a theme's pictures on the theme detail page.
 */
public class NetThemeDetailAdView extends AdBaseView {

    /**
     * Has no (Context, AttributeSet) constructor, so it can only be built in code, not from a
     * layout file.
     */
    public NetThemeDetailAdView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_net_theme_detail_ad;
    }
}
