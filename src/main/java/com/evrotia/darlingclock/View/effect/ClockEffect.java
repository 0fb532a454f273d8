package com.evrotia.darlingclock.View.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

/**
 * 表盘点击效果
 * <p>
 * The press wave of the clock face: it follows the view's pressed state, starts where the finger
 * is and stays inside the round dial (the circle of {@link #setRadius(int)} in the middle of the
 * bounds) unless a mask gives another shape. The view redraws through {@link EffectListener}.
 */
public class ClockEffect extends Ripple {

    public interface EffectListener {
        void onEffectChanged(ClockEffect effect);
    }

    /** The wave starts at the touch point. */
    public static final int EFFECT_TOUCH = 0;
    /** The wave starts at the dial centre wherever the face is touched. */
    public static final int EFFECT_CENTER = 1;

    private EffectListener listener;
    private int effect = EFFECT_TOUCH;
    private float touchX;
    private float touchY;
    private int dialRadius;
    private final Path dialPath = new Path();

    public ClockEffect(Context context) {
        // No host view is given, so redraw requests reach the view only through the listener set
        // with setListener.
        super(null);
    }

    public void setListener(EffectListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses where the wave starts, one of the EFFECT_ constants; other values act as
     * EFFECT_TOUCH.
     */
    public void setEffect(int effect) {
        this.effect = effect;
    }

    /**
     * Starts the wave when the state turns pressed and lets it fade when it no longer is.
     */
    public void setDrawableState(int[] state) {
        boolean pressed = false;
        if (state != null) {
            for (int s : state) {
                if (s == android.R.attr.state_pressed) {
                    pressed = true;
                    break;
                }
            }
        }
        // A pressed state that repeats while the wave is already pressed does not restart it.
        // release() ignores a wave that is not pressed, so repeated unpressed states do nothing.
        if (pressed && !isPressed()) {
            if (effect == EFFECT_CENTER) {
                press(bounds.exactCenterX(), bounds.exactCenterY());
            } else {
                press(touchX, touchY);
            }
        } else if (!pressed) {
            release();
        }
    }

    /**
     * The finger position; while pressed, a touch-point wave moves its centre with it.
     */
    public void onTouch(float x, float y) {
        touchX = x;
        touchY = y;
        // A centre wave stays at the dial centre; only a touch wave follows the finger.
        if (effect != EFFECT_CENTER && isPressed()) {
            centerX = x;
            centerY = y;
            invalidateSelf();
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // The dial circle is centred on the bounds, so it is rebuilt whenever the bounds or the
        // radius change.
        updateDial();
    }

    /**
     * Radius of the round dial the wave is kept in.
     */
    @Override
    public void setRadius(int radius) {
        // The radius is not passed on to Ripple; only the clip and getTargetRadius below use the
        // dial.
        dialRadius = radius;
        updateDial();
    }

    private void updateDial() {
        dialPath.reset();
        // With no radius the path stays empty, and both clip and getTargetRadius fall back to
        // Ripple's rectangle.
        if (dialRadius > 0) {
            dialPath.addCircle(bounds.exactCenterX(), bounds.exactCenterY(), dialRadius, Path.Direction.CW);
        }
    }

    @Override
    protected void clip(Canvas canvas) {
        if (dialRadius > 0) {
            canvas.clipPath(dialPath);
        } else {
            super.clip(canvas);
        }
    }

    @Override
    protected float getTargetRadius() {
        if (dialRadius <= 0) {
            return super.getTargetRadius();
        }
        // Far enough to reach the opposite edge of the dial from the wave's centre.
        float dx = centerX - bounds.exactCenterX();
        float dy = centerY - bounds.exactCenterY();
        // E.g. a dial radius of 100 and a wave centre 30 px right of and 40 px below the middle
        // give 100 + 50 = 150.
        return dialRadius + (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected void invalidateSelf() {
        if (listener != null) {
            listener.onEffectChanged(this);
        }
    }
}
