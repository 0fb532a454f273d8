package com.evrotia.darlingclock.View.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evrotia.darlingclock.Utils.LogUtils2;

/**
 * 彩灯视图
 * <p>
 * While animating, the whole view glows in colours that run round the colour wheel, pulsing
 * brighter and dimmer, like a party lamp over the ringing screen.
 */
public class ColorfulLampView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = "ColorfulLampView";
    /** Time for one turn of the colour wheel. */
    private static final int CYCLE_DURATION = 6000;
    /** Pulses of brightness per turn. */
    private static final int PULSES = 6;
    /**
     * Alpha runs from 64 to 176 out of 255.
     */
    private static final int MIN_ALPHA = 0x40;
    private static final int MAX_ALPHA = 0xB0;

    private ValueAnimator animator;
    private float progress;
    private final float[] hsv = {0f, 1f, 1f};

    public ColorfulLampView(Context context) {
        super(context);
    }

    public ColorfulLampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorfulLampView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns the lamp on or off.
     *
     * @param entrance the screen that asks for it, for the log
     */
    public void setAnimating(boolean animating, String entrance) {
        LogUtils2.i(TAG, "setAnimating " + animating + " entrance " + entrance);
        if (animating) {
            // A lamp already on keeps its phase; calling again does not restart it.
            if (animator == null) {
                animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(CYCLE_DURATION);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(this);
                animator.start();
            }
        } else if (animator != null) {
            animator.cancel();
            animator = null;
            // The next run starts at hue 0 and at its dimmest.
            progress = 0f;
            // onDraw draws nothing without an animator, so this redraw clears the last colour.
            invalidate();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        progress = (Float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A lamp stays off after it is attached again until setAnimating(true) is called. A null
        // entrance is logged as "null".
        setAnimating(false, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        // Progress 0.25, 1500 ms into a turn, gives hue 90.
        hsv[0] = progress * 360f;
        // The brightness follows a cosine wave, PULSES times per turn.
        float pulse = (1f - (float) Math.cos(progress * PULSES * 2 * Math.PI)) / 2f;
        // Each pulse lasts 1000 ms: progress 0 gives alpha 64, progress 1/12 (500 ms) gives the
        // peak of 176.
        int alpha = (int) (MIN_ALPHA + (MAX_ALPHA - MIN_ALPHA) * pulse);
        // Fills the whole canvas, not just one shape.
        canvas.drawColor(Color.HSVToColor(alpha, hsv));
    }
}
