/*
 * Image view that passes its touches to a Ripple and paints that ripple over the whole view. The
 * ripple's bounds follow the view's size. Touches reach it only while the view is enabled and
 * clickable or long-clickable.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evrotia.darlingclock.View.effect.Ripple;

/**
 * Image view that shows a ripple where it is pressed, over its content.
 */
public class RippleImageView extends ImageView {

    /**
     * Set in every constructor, so it is not null once the view exists.
     */
    private Ripple mEffect;

    public RippleImageView(Context context) {
        super(context);
        mEffect = new Ripple(this);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEffect = new Ripple(this);
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mEffect = new Ripple(this);
    }

    public Ripple getEffect() {
        return mEffect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds in the view's own coordinates, covering all of it.
        mEffect.setBounds(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a view that reacts to the touch shows the wave.
        if (isEnabled() && (isClickable() || isLongClickable())) {
            mEffect.onTouchEvent(event);
        }
        // Returns the framework's result, so the ripple never changes whether the touch is
        // consumed.
        return super.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw, which paints the background and the image, so the ripple lands
        // on top.
        mEffect.draw(canvas);
    }
}
