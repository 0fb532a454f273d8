package com.evrotia.darlingclock.View.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evrotia.darlingclock.View.effect.EffectMath;
import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.goclockex.R;

/**
 * 双击提示动画
 * <p>
 * Shows a double tap on the main page's clock: two quick touches, each a dot that presses in and
 * sends a ring outwards, then a pause, over and over while the view is shown. It draws only while
 * the theme changing hint shows and only over the part of the clock on screen, so never over
 * another tab's page.
 */
public class DoubleClickAnimatorView extends View implements ValueAnimator.AnimatorUpdateListener {

    /** One round: two taps and the pause after them. */
    private static final int CYCLE_DURATION = 2000;
    /** Start of each tap within the round, and how long its ring grows. */
    private static final float[] TAP_STARTS = {0f, 0.15f};
    /**
     * Rings start at 0 and 300 ms and each grows for 700 ms, so the last one ends at 1000 ms and
     * the other 1000 ms of the round are the pause.
     */
    private static final float TAP_LENGTH = 0.35f;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;
    private final Rect clockRect = new Rect();
    private final int[] location = new int[2];

    public DoubleClickAnimatorView(Context context) {
        this(context, null);
    }

    public DoubleClickAnimatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleClickAnimatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotPaint.setColor(Color.WHITE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Stroke is 2 dp wide.
        ringPaint.setStrokeWidth(DrawUtils.dip2px(2));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    /**
     * Runs only while the view can be seen.
     */
    private void updateAnimation() {
        // A window token means the view is attached; isShown also checks every parent's
        // visibility.
        if (isShown() && getWindowToken() != null) {
            if (animator == null) {
                animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(CYCLE_DURATION);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(this);
                animator.start();
            }
        } else {
            // A later restart makes a new animator that runs from 0 again.
            stopAnimation();
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        progress = (Float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View root = getRootView();
        View guide = root.findViewById(R.id.tv_theme_changing_guide);
        View clock = root.findViewById(R.id.main_analog_clock);
        // Stopped from inside onDraw, so only a change of visibility or a new attach starts it
        // again.
        if (guide != null && guide.getVisibility() == GONE) {
            // The hint is over, or was not shown: nothing more to play.
            stopAnimation();
        }
        // A missing guide view keeps the animator running but draws nothing.
        if (animator == null || guide == null || !guide.isShown() || clock == null
                || !clock.getGlobalVisibleRect(clockRect)) {
            return;
        }
        // Only over the part of the clock on screen: while the pager moves between tabs the tap
        // goes with the clock.
        getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        // Converts the clock's visible area to this view's coordinates: with this view at y 100
        // and the clock's top at 300, the clip starts at 200.
        clockRect.offset(-left, -top);
        canvas.clipRect(clockRect);
        clock.getLocationInWindow(location);
        float cx = location[0] - left + clock.getWidth() / 2f;
        float cy = location[1] - top + clock.getHeight() / 2f;
        // A 400 × 300 clock gives rings up to 150 px and a 37.5 px dot.
        float maxRadius = Math.min(clock.getWidth(), clock.getHeight()) / 2f;
        float dotRadius = maxRadius / 4f;
        for (float start : TAP_STARTS) {
            // For the second tap at progress 0.325: (0.325 - 0.15) / 0.35 = 0.5, halfway out.
            float t = (progress - start) / TAP_LENGTH;
            if (t < 0f || t > 1f) {
                continue;
            }
            // The ring grows from the dot to the edge and fades as it goes.
            ringPaint.setAlpha((int) (255 * (1f - t)));
            canvas.drawCircle(cx, cy, EffectMath.interpolate(dotRadius, maxRadius, t), ringPaint);
        }
        // The dot shrinks a little under each touch.
        float press = 0f;
        for (float start : TAP_STARTS) {
            // Each press lasts 0.1 of the round, 200 ms, and is deepest 100 ms after the tap
            // starts.
            float t = (progress - start) / 0.1f;
            if (t >= 0f && t <= 1f) {
                press = Math.max(press, 1f - Math.abs(t * 2 - 1));
            }
        }
        // Light enough for the time under it to stay readable.
        dotPaint.setAlpha(0x40);
        // At the deepest press the dot is 25% smaller: 37.5 px becomes about 28 px.
        canvas.drawCircle(cx, cy, dotRadius * (1f - 0.25f * press), dotPaint);
    }
}
