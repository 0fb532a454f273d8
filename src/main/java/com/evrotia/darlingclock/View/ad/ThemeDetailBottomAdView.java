package com.evrotia.darlingclock.View.ad;

import android.content.Context;

import com.evrotia.goclockex.R;

/**
 * The banner under the theme detail page's pictures; its close button has the id iv_close.
 */
public class ThemeDetailBottomAdView extends AdBaseView {

    /**
     * Has no (Context, AttributeSet) constructor, so it is built in code only.
     */
    public ThemeDetailBottomAdView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_theme_detail_bottom_ad;
    }
}
