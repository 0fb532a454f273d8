package com.evrotia.darlingclock.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrotia.goclockex.R;

/**
 * Title bar of the main page (settings and add buttons, tab strip, theme store entry). Its height
 * is always alarm_title_bar_height, the height the page leaves above its pager.
 */
public class AlarmTitleBar extends RelativeLayout {

    private final int barHeight;

    public AlarmTitleBar(Context context) {
        this(context, null);
    }

    public AlarmTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = getResources().getDimensionPixelSize(R.dimen.alarm_title_bar_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the height the parent offers with an exact spec, so the bar keeps this height
        // under wrap_content, match_parent or a weight.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(barHeight, View.MeasureSpec.EXACTLY));
    }
}
