/*
 * Draws a circular timer face: a thin ring, a dot that rides the ring at the current progress
 * angle, and a thicker arc. setProgress turns a fraction into that angle and a matching sweep.
 * startAnimation, expandDot and collapse drive the same fields (angle, arc start and sweep, dot
 * radius, ring width and colour) through value animators whose listeners call invalidate on each
 * frame. onDraw reads only these fields and the view size, so a setter that skips invalidate shows
 * its change only on the next redraw.
 */
package com.evrotia.darlingclock.View;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.Utils.AnimationUtils2;

public class TimerCircleView extends View {
    /**
     * Shared by every instance and read in init, so changing it only affects views built
     * afterwards; it is the ring diameter in whole pixels.
     */
    public static int circleSize = DrawUtils.dip2px(229);

    /**
     * Ring radius in pixels, half of circleSize; the arc is drawn on it and the dot orbits
     * slightly outside it.
     */
    private int innerRadius = 0;
    /**
     * Stroke width of the thin ring; expandDot and collapse animate it between 1dp and 3dp, and a
     * quarter of it pushes the dot's orbit outward.
     */
    private float circleWidth = 0;
    /**
     * Zero until expandDot runs, so the dot is invisible at first.
     */
    private float dotRadius = 0f;
    private float dotOffset = 0f;
    private float dotSpare = 0f;
    private Paint ringPaint = null;
    private Paint dotPaint = null;
    private Paint auxPaint = null;
    private int circleColor = 0;
    /**
     * Dot position in degrees clockwise from the top, 0 to 360; onDraw clamps negatives to 0.
     */
    private float progressAngle = 0f;
    /**
     * Sweep passed to drawArc; negative values draw counterclockwise from arcStartAngle.
     */
    private float arcElapsedAngle = 0;
    /**
     * In drawArc's frame 0 is three o'clock and angles run clockwise, so 270 is the top of the
     * circle.
     */
    private float arcStartAngle = 270;
    private int circleIndicatorColor = -14797;
    private int circleProcessWidth = DrawUtils.dip2px(3);
    private boolean counterclockwise = true;

    public TimerCircleView(Context context) {
        super(context);
        init();
    }

    public TimerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimerCircleView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor ends here; the paints are created once and restyled on each onDraw.
     */
    private void init() {
        innerRadius = circleSize / 2;
        circleWidth = DrawUtils.dip2px(1);
        circleColor = 0x33ffffff;

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        auxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        dotRadius = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is centred in the view, but its radius comes from circleSize and does not
        // follow the view size.
        int cpX = getWidth() / 2;
        int cpY = getHeight() / 2;

        // ringPaint serves both the ring and the arc, so its colour, width and style are set again
        // before each use.
        ringPaint.setColor(circleColor);
        ringPaint.setStrokeWidth(circleWidth);
        ringPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cpX, cpY, innerRadius, ringPaint);

        dotPaint.setStrokeWidth(0);
        dotPaint.setColor(circleIndicatorColor);
        dotPaint.setStyle(Paint.Style.FILL);
        // The clamp writes back to the field, so a negative angle stays 0 afterwards.
        if (progressAngle < 0) {
            progressAngle = 0;
        }

        // The dot orbits a quarter stroke width outside the ring: innerRadius 100 and circleWidth
        // 4 give an orbit radius of 101.
        float cX = (float) computePoint(progressAngle, innerRadius + circleWidth / 4f, cpX, true);
        float cY = (float) computePoint(progressAngle, innerRadius + circleWidth / 4f, cpY, false);
        canvas.drawCircle(cX, cY, dotRadius, dotPaint);

        ringPaint.setStrokeWidth(circleProcessWidth);
        ringPaint.setColor(circleIndicatorColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        float top = cpY - innerRadius;
        float left = cpX - innerRadius;
        float right = cpX + innerRadius;
        float bottom = cpY + innerRadius;

        float elapsedSubAngle = arcElapsedAngle;
        // After setProgress(1, 4) the sweep is -270, so the arc runs counterclockwise from the top
        // past the left and bottom to the right side, ending under the dot at 90 degrees.
        canvas.drawArc(new RectF(left, top, right, bottom), arcStartAngle, elapsedSubAngle, false,
                ringPaint);
    }

    // Returns the x (xOrY true) or y coordinate of the point on the circle at the given
    // angle in degrees, measured clockwise from the top.
    private double computePoint(float mProgressAngle, float mCirclrRadius, float mCenterRadius,
            boolean xOrY) {
        // Angles above 360, and NaN, match no branch and return 0.
        double result = 0;
        if (mProgressAngle >= 0 && mProgressAngle <= 90) {
            // Converts to radians for sin and cos; each branch measures from the start of its own
            // quadrant, so the same two functions cover the whole circle.
            double currentAngle = (mProgressAngle / 57.29577951308232);
            result = xOrY ? (mCenterRadius + Math.sin(currentAngle) * mCirclrRadius) : (mCenterRadius
                    - Math.cos(currentAngle) * mCirclrRadius);
        } else if (mProgressAngle > 270 && mProgressAngle <= 360) {
            double currentAngle = ((mProgressAngle - 270) / 57.29577951308232);
            result = xOrY ? (mCenterRadius - Math.cos(currentAngle) * mCirclrRadius) : (mCenterRadius
                    - Math.sin(currentAngle) * mCirclrRadius);
        } else if (mProgressAngle > 180 && mProgressAngle <= 270) {
            double currentAngle = ((mProgressAngle - 180) / 57.29577951308232);
            result = xOrY ? (mCenterRadius - Math.sin(currentAngle) * mCirclrRadius)
                    : (mCenterRadius + Math.cos(currentAngle) * mCirclrRadius);
        } else if (mProgressAngle > 90 && mProgressAngle <= 180) {
            // Example: 135 degrees, radius 100, centre 200 gives 45 degrees into this quadrant, so
            // x and y are both about 270.7, lower right.
            double currentAngle = ((mProgressAngle - 90) / 57.29577951308232);
            result = xOrY ? (mCenterRadius + Math.cos(currentAngle) * mCirclrRadius)
                    : (mCenterRadius + Math.sin(currentAngle) * mCirclrRadius);
        }
        return result;
    }

    public void setProgress(double index, double total) {
        // Divided as doubles: index equal to total gives 360 and a sweep of 0, hiding the arc,
        // while index 0 gives a full -360 sweep.
        progressAngle = (float) ((index / total) * 360f);
        arcElapsedAngle = progressAngle - 360;
        invalidate();
    }

    public void startAnimation() {
        Animator animator2;
        // First phase: the dot slides back from its current angle to the top over 500 while the
        // sweep follows it, so the arc grows into a full circle as the angle reaches 0.
        AnimationUtils2.animateFloat(progressAngle, 0f, 500, new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressAngle = (Float) animation.getAnimatedValue();
                arcElapsedAngle = progressAngle - 360;
                invalidate();
            }
        });

        // Second phase, delayed 500 so it starts as the first ends: the value runs 0 to 360 and
        // both arc ends retreat counterclockwise, the far end twice as fast, until the sweep is 0
        // at the top.
        animator2 = AnimationUtils2.createFloatAnimator(0f, 360f, 800,
                new AccelerateDecelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        // Moves the start counterclockwise from 270 and wraps past 0: value 90
                        // gives start 180 with sweep 270, value 300 gives start 330 with sweep 60.
                        if (value <= 270) {
                            arcStartAngle = 270 - value;
                        } else {
                            arcStartAngle = 360 - value + 270;
                        }
                        arcElapsedAngle = 360 - (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
        animator2.setStartDelay(500);
        animator2.start();
    }

    /**
     * Neither this nor setmCircleColor calls invalidate.
     */
    public void setCirclrColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void expandDot() {
        dotRadius = 0;
        // Switches the ring to its expanded colour; collapse restores the init colour.
        circleColor = 0x4cffffff;
        // The dot grows from 0 past half of 12dp, then settles at half of 9dp over 350; the
        // halving is integer division.
        Animator animator = AnimationUtils2.createFloatValuesAnimator(350,
                new AccelerateDecelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float radius = (Float) animation.getAnimatedValue();
                        dotRadius = radius;
                        invalidate();
                    }
                }, 0f, DrawUtils.dip2px(12) / 2, DrawUtils.dip2px(9) / 2);
        animator.start();


        // Meanwhile the ring stroke thickens from 1dp to 3dp over 300, which also moves the dot's
        // orbit outward by half a dp.
        Animator animator2 = AnimationUtils2.createFloatAnimator(DrawUtils.dip2px(1), DrawUtils.dip2px(3), 300,
                new AccelerateDecelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float width = (Float) animation.getAnimatedValue();
                        circleWidth = width;
                        invalidate();
                    }
                });
        animator2.start();
    }

    public void collapse() {
        circleColor = 0x33ffffff;

        // Starts from the current radius, so a collapse mid-expansion shrinks from wherever the
        // dot is; each frame is truncated, so the radius steps in whole pixels.
        Animator animator = AnimationUtils2.createFloatAnimator(dotRadius, 0f, 500,
                new AccelerateDecelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float radius = (Float) animation.getAnimatedValue();
                        int cur = (int) radius;
                        dotRadius = cur;
                        invalidate();
                    }
                });
        animator.start();

        // Returns the stroke to its init width of 1dp from whatever it currently is.
        Animator animator2 = AnimationUtils2.createFloatAnimator(circleWidth, DrawUtils.dip2px(1), 300,
                new AccelerateDecelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float width = (Float) animation.getAnimatedValue();
                        circleWidth = width;
                        invalidate();
                    }
                });
        animator2.start();
    }

    public int getmCircleIndicatorColor() {
        return circleIndicatorColor;
    }

    public void setmCircleIndicatorColor(int mCircleIndicatorColor) {
        this.circleIndicatorColor = mCircleIndicatorColor;
    }

    public float getmCircleWidth() {
        return circleWidth;
    }

    /**
     * Also shifts the dot's orbit by a quarter of the change; no redraw is requested.
     */
    public void setmCircleWidth(float mCircleWidth) {
        this.circleWidth = mCircleWidth;
    }

    public int getmInnerCircleR() {
        return innerRadius;
    }

    /**
     * Overrides the radius taken from circleSize; no redraw is requested.
     */
    public void setmInnerCircleR(int mInnerCircleR) {
        this.innerRadius = mInnerCircleR;
    }

    public int getmCircleColor() {
        return circleColor;
    }

    public void setmCircleColor(int mCircleColor) {
        this.circleColor = mCircleColor;
    }

    public void setmIsCounterclockwise(boolean isCounterclockwise) {
        this.counterclockwise = isCounterclockwise;
    }

    public float getmArcEplasedAngle() {
        return arcElapsedAngle;
    }

    public void setmArcEplasedAngle(float mArcEplasedAngle) {
        this.arcElapsedAngle = mArcEplasedAngle;
    }

    public int getmCircleProcessWidth() {
        return circleProcessWidth;
    }

    public void setmCircleProcessWidth(int mCircleProcessWidth) {
        this.circleProcessWidth = mCircleProcessWidth;
    }

}
