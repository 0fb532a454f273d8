package com.evrotia.darlingclock.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.evrotia.darlingclock.View.effect.Ripple;

/**
 * Relative layout that shows a ripple where it is pressed, over its children.
 */
public class RippleRelativeLayout extends RelativeLayout {

    private Ripple mEffect;

    public RippleRelativeLayout(Context context) {
        super(context);
        mEffect = new Ripple(this);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEffect = new Ripple(this);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mEffect = new Ripple(this);
    }

    public Ripple getmEffect() {
        return mEffect;
    }

    /**
     * Keeps the wave inside the shape of the given drawable, e.g. the layout's background.
     */
    public void setMask(Drawable mask) {
        // Passed on as given; this view does not resize the mask.
        mEffect.setMask(mask);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The wave keeps to the view's own area and follows every change of size.
        mEffect.setBounds(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a view that reacts to the touch shows the wave.
        if (isEnabled() && (isClickable() || isLongClickable())) {
            // The effect never changes the result below: whether the touch is consumed is decided
            // by super alone.
            mEffect.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // dispatchDraw runs even when the layout draws nothing itself, and after the children, so
        // the wave lies on top of them.
        mEffect.draw(canvas);
    }
}
