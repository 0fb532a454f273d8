/*
 * Draws a stopwatch ring whose arc and dot show how far the elapsed time is into the current
 * round, plus a short dot grow and pulse effect. setSecACircle must come before setElapsed, since
 * the round length sets both the modulo and the degrees per unit. setElapsed turns an elapsed
 * value into an index within the round and a flag for whether a full round has passed, and onDraw
 * renders from those two. Colours come from app settings in init and may later be replaced by
 * applyTheme.
 */
package com.evrotia.darlingclock.View;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.AnimationUtils2;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;

public class StopwatchClockView extends View{

    private RectF outerBounds;
    private RectF innerBounds;

    private float dotRadius;
    private float pulseRadius;
    private int radius;
    private int innerRadius;
    private Paint ringPaint;
    private Paint pulsePaint;
    private Paint dotPaint;

    /**
     * True once elapsed time reaches at least one full round; the whole ring is then drawn in the
     * accent colour instead of a partial arc.
     */
    private boolean fullLap;
    /**
     * Elapsed units within the current round, from 0 to secondsPerRound - 1.
     */
    private int elapsedIndex;
    private int secondsPerRound;
    /**
     * Degrees of ring per elapsed unit, 360 / secondsPerRound.
     */
    private float angleStep;

    private boolean pulsing;
    /**
     * Fixed in init at twice the base dot radius. The pulse alpha formula scales against it.
     */
    private float maxPulseRadius;

    private ValueAnimator dotRadiusAnimator;
    private ValueAnimator pulseAnimator;
    private int circleBgColor;
    private int accentColor;
    private int highlightColor;

    public StopwatchClockView(Context context) {
        this(context, null);
    }

    public StopwatchClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StopwatchClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * When isThemeDark() is true, the three colours come from the "Lite" resources; otherwise from
     * the accent, default background and white.
     */
    private void init(){
        elapsedIndex = 0;
        if(AppSettings.getInstance(getContext()).isThemeDark()){
            highlightColor = getResources().getColor(R.color.colorHighlightLite);
            circleBgColor = getResources().getColor(R.color.stopwatch_circle_bg_lite);
            accentColor = getResources().getColor(R.color.colorAccentLite);
        } else {
            highlightColor = getResources().getColor(R.color.accent_color );
            circleBgColor = getResources().getColor(R.color.stopwatch_circle_bg);
            accentColor = getResources().getColor(R.color.white);
        }

        radius = getResources().getDimensionPixelSize(R.dimen.stopwatch_clock_circle_radius);
        // The dot travels on a circle this many pixels inside the ring, sharing the ring's centre.
        innerRadius = radius - getResources().getDimensionPixelSize(R.dimen.stopwatch_clock_dot_circle_gap);
        dotRadius = getResources().getDimensionPixelSize(R.dimen.stopwatch_clock_dot_radius);
        pulseRadius = 2 * dotRadius;
        maxPulseRadius = pulseRadius;
        outerBounds = new RectF();
        innerBounds = new RectF();

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.stopwatch_clock_circle_width));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(getResources().getColor(R.color.white));

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(getResources().getColor(R.color.white));

        pulsePaint = new Paint();
        pulsePaint.setAntiAlias(true);
        pulsePaint.setColor(highlightColor);

        // Grows the dot to twice its radius and back over 200 ms, redrawing on each frame.
        dotRadiusAnimator = ValueAnimator.ofFloat(dotRadius, 2 * dotRadius, dotRadius);
        dotRadiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dotRadius = (float)animation.getAnimatedValue();
                invalidate();
            }
        });
        dotRadiusAnimator.setDuration(200);

        pulseAnimator = AnimationUtils2.createAnimator(pulseRadius, 3 * pulseRadius, 130, new LinearInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentRaidus = (float)valueAnimator.getAnimatedValue();
                pulseRadius = currentRaidus;
                // With maxPulseRadius M, a radius of M gives 192 - 128 * M / M / 2 = 128, and a
                // radius of 3M gives 192 - 192 = 0, so the pulse fades as it widens.
                int alphaValue = (int)(192 - 128 * currentRaidus/ maxPulseRadius / 2);
                pulsePaint.setAlpha(alphaValue);
                invalidate();
            }
        });
        pulseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // onDraw draws the pulse circle only while this flag is true, so it appears only
                // between the animator's start and end.
                pulsing = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pulsing = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        pulseAnimator.setStartDelay(100);
    }


    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
    }

    private void updateBounds(int w, int h) {
        // Zero sizes are skipped, leaving the bounds as they were. Both rectangles are centred in
        // the view.
        if (w != 0 && h != 0) {
            int cx = w / 2;
            int cy = h / 2;
            outerBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            innerBounds.set(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring colour is changed before each stroke, because one paint serves the background
        // ring, the progress arc and the full ring.
        if (fullLap) {
            ringPaint.setColor(accentColor);
            canvas.drawOval(outerBounds, ringPaint);
        } else {
            ringPaint.setColor(circleBgColor);
            canvas.drawOval(outerBounds, ringPaint);
            ringPaint.setColor(accentColor);

            // The arc starts at 12 o'clock (-90°) and runs clockwise. With 30000 units per round,
            // angleStep is 0.012, and 7500 elapsed units give a 90° arc ending at 3 o'clock.
            canvas.drawArc(outerBounds, -90, elapsedIndex * angleStep, false, ringPaint);
        }

        // The angle is measured clockwise from the top. At 90° sin is 1 and cos is 0, so the dot
        // sits at (centreX + innerRadius, centreY), the arc's end.
        float angle = (float) (elapsedIndex * angleStep * Math.PI / 180);
        float tempCenterX = (float) (innerBounds.centerX() + Math.sin(angle) * innerRadius);
        float tempCenterY = (float) (innerBounds.centerY() - Math.cos(angle) * innerRadius);
        // The dot is white only at index 0 before any full round, the state after reset; every
        // other position uses the highlight colour.
        if (0 == elapsedIndex && !fullLap) {
            dotPaint.setColor(getResources().getColor(R.color.white));
        } else {
            dotPaint.setColor(highlightColor);
        }
        canvas.drawCircle(tempCenterX, tempCenterY, dotRadius, dotPaint);

        if (pulsing) {
            canvas.drawCircle(tempCenterX, tempCenterY, pulseRadius, pulsePaint);
        }
    }

    /**
     * Must be non-zero before setElapsed is called, or its modulo throws ArithmeticException. For
     * example, 30000 gives angleStep 0.012.
     */
    public void setSecACircle(int sec){
        secondsPerRound = sec;
        angleStep = 360F / secondsPerRound;
    }

    public void reset(){
        elapsedIndex = 0;
        fullLap = false;
        pulsing = false;
        invalidate();
    }

    /**
     * With 30000 per round, 37500 gives elapsedIndex 7500 and fullLap true, so the whole ring is
     * drawn and the dot sits at 90°. An input of 30000 gives index 0 with fullLap true, showing
     * the highlighted dot at the top.
     */
    public void setElapsed(int milli){
        elapsedIndex = milli % secondsPerRound;
        fullLap = (milli / secondsPerRound) != 0;
        invalidate();
    }

    /**
     * Cancelling first restarts the effect from the base radius even if a previous lap's animation
     * is still running.
     */
    public void start(){
        dotRadiusAnimator.cancel();
        pulseAnimator.cancel();

        dotRadius = getResources().getDimensionPixelSize(R.dimen.stopwatch_clock_dot_radius);
        pulseRadius = 2 * dotRadius;
        dotPaint.setAlpha(0x80);

        dotRadiusAnimator.start();
        pulseAnimator.start();
    }
    /**
     * Does nothing when no theme bundle is available, leaving the colours set in init.
     */
    public void applyTheme(){
        ThemeStyle2 s2 = ThemeManager.getInstance().getResourceBundle();
        if(s2 != null){
            circleBgColor = s2.getStyle().timerView.colorCircleBg;
            accentColor = s2.getStyle().timerView.colorCircleFg;
            highlightColor = s2.getStyle().timerView.colorCircleDot;
            invalidate();
        }

    }
}
