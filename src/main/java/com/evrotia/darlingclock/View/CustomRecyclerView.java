/*
 * RecyclerView that ignores touches while ClickGuard reports touch as disabled, and clips its
 * drawing to its own bounds.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evrotia.darlingclock.Utils.ClickGuard;

public class CustomRecyclerView extends RecyclerView {
    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!ClickGuard.getInstance().isTouchEnabled()) {
            // Intercepting every event while touch is disabled keeps item views from receiving
            // touches.
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!ClickGuard.getInstance().isTouchEnabled()) {
            // Returning false leaves the event unhandled, so the list does not scroll from it.
            return false;
        }

        return super.onTouchEvent(e);
    }

    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Clipping to the view's own size keeps children from drawing outside the list.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
