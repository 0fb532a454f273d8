/*
 * A TextView that receives clock updates through ClockListener: setTime shows the given string and
 * hundredths updates are ignored. It draws in a font loaded from a system font file, cached in a
 * static field that all instances share.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrotia.darlingclock.listener.ClockListener;

public class AndroidClockTextView extends TextView implements ClockListener {

    private static Typeface clockTypeface;
    private boolean useClockTypeface;
    private static Typeface defaultTypeface;

    public AndroidClockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The flag is read from the layout attributes with no namespace and defaults to true. It
        // is forced off in the layout editor preview, so no system font file is loaded there.
        useClockTypeface = attrs.getAttributeBooleanValue(null, "useClockTypeface", true) && !isInEditMode();
        defaultTypeface = Typeface.DEFAULT;
        // Only the first instance that wants the clock font loads it from disk. Later instances
        // reuse the static typeface.
        if (clockTypeface == null && useClockTypeface) {
            clockTypeface = Typeface.createFromFile("/system/fonts/AndroidClock.ttf");
        }
        getPaint().setTypeface(useClockTypeface ? clockTypeface : defaultTypeface);
    }

    @Override
    public void setTime(String timeNow) {
        setText(timeNow);
    }

    @Override
    public void setHundredths(String timeNow) {

    }
}
