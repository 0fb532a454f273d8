/*
 * A ViewPager that hands every touch event reaching it to an optional listener before normal
 * dispatch. The listener only observes: it returns nothing, so it cannot consume the event or
 * change how the pager handles it.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchEventDetectableViewPager extends ViewPager {
    public interface TouchEventListener {
        void onTouch(MotionEvent event);
    }

    public TouchEventDetectableViewPager(Context context) {
        super(context);
    }

    public TouchEventDetectableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no listener set the event goes straight to normal dispatch, which alone decides the
        // return value.
        if (touchListener != null) {
            touchListener.onTouch(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setTouchListener(TouchEventListener l) {
        touchListener = l;
    }

    private TouchEventDetectableViewPager.TouchEventListener touchListener;
}
