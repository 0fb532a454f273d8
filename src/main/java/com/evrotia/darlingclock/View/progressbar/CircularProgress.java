package com.evrotia.darlingclock.View.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evrotia.darlingclock.View.animation.InterpolatorFactory;
import com.evrotia.goclockex.R;

/**
 * 圆形加载进度
 * <p>
 * Indeterminate spinner: an arc that turns round the view's centre while its length grows and
 * shrinks, running only while the view is shown.
 */
public class CircularProgress extends View implements ValueAnimator.AnimatorUpdateListener {

    /** Time of one grow-and-shrink of the arc. */
    private static final int CYCLE_DURATION = 1333;
    /**
     * The arc's length stays between 20 and 290 degrees.
     */
    private static final float MIN_SWEEP = 20f;
    private static final float MAX_SWEEP = 290f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final android.view.animation.Interpolator sweepInterpolator =
            InterpolatorFactory.getInterpolator(InterpolatorFactory.QUAD, InterpolatorFactory.EASE_IN_OUT);
    private ValueAnimator animator;
    /** Whole turns of the spinner so far, plus the fraction of the current one. */
    private float cycle;

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.circular_progress_color));
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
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

    private void updateAnimation() {
        // isShown also requires every ancestor to be visible; the window token shows the view is
        // attached.
        if (isShown() && getWindowToken() != null) {
            if (animator == null) {
                // Counts whole cycles so the arc keeps turning the same way between repeats.
                animator = ValueAnimator.ofFloat(0f, 1000f);
                // 1000 cycles of 1333 ms each, about 22 minutes per repeat. 1000 × 270 = 270000
                // degrees is exactly 750 turns, so the repeat lands at the same angle.
                animator.setDuration(CYCLE_DURATION * 1000L);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(this);
                animator.start();
            }
        } else {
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
        // The animated value is a Float from ofFloat.
        cycle = (Float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke plus 1 px keeps the round-capped stroke inside the view.
        float inset = paint.getStrokeWidth() / 2 + 1;
        // The arc fits the largest square centred in the view.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        arcRect.set(left, top, left + size - 2 * inset, top + size - 2 * inset);

        int turn = (int) cycle;
        float fraction = cycle - turn;
        // In the first half of a cycle the head runs ahead and the arc grows; in the second the
        // tail catches up and it shrinks. Each cycle the start moves on by the length gained.
        float growth = MAX_SWEEP - MIN_SWEEP;
        float head;
        float tail;
        if (fraction < 0.5f) {
            tail = 0f;
            head = growth * sweepInterpolator.getInterpolation(fraction * 2);
        } else {
            head = growth;
            tail = growth * sweepInterpolator.getInterpolation((fraction - 0.5f) * 2);
        }
        // Each cycle turns by 360 degrees plus the 270 gained. The -90 puts the first start at the
        // top, since drawArc counts 0 from the right.
        float start = turn * growth + tail + fraction * 360f - 90f;
        // The remainder keeps the start within one turn; the -90 of the first frame is also
        // accepted by drawArc.
        canvas.drawArc(arcRect, start % 360f, MIN_SWEEP + head - tail, false, paint);
    }
}
