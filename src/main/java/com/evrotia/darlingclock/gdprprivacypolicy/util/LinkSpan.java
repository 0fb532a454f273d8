/*
 * Clickable text span that forwards clicks to an optional listener; with no listener set, a click
 * does nothing.
 */
package com.evrotia.darlingclock.gdprprivacypolicy.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {
    private View.OnClickListener listener;

    @Override
    public void onClick(View widget) {
        if(listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The base ClickableSpan paints the text in the link color and underlines it.
        super.updateDrawState(paint);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
