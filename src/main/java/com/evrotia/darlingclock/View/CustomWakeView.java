/*
 * Slide control for a ringing alarm: the user grabs a central wake icon and drags it right to
 * dismiss or left to snooze, or taps the highlighted close and snooze icons. onLayout derives a
 * hit box around the centre from the icon size, and touch moves feed setPointX, which fades and
 * scales the icons and labels by how far the finger is past that box. While idle, a repeating
 * white ripple grows and fades around the centre in dispatchDraw; dragging stops it, and the end
 * of the return or nudge animation restarts it. Results reach the caller only through
 * OnSlideListener.
 */
package com.evrotia.darlingclock.View;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.View.animation.InterpolatorFactory;
import com.evrotia.darlingclock.View.effect.EffectMath;
import com.evrotia.darlingclock.View.effect.Ripple;
import com.evrotia.goclockex.R;

public class CustomWakeView extends LinearLayout implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener, View.OnTouchListener {
    /**
     * Extra drag distance in pixels past the hit box that counts as a full swipe; setPointX also
     * divides by it to get the drag fraction.
     */
    private int threshold;
    private boolean dragging;
    private ImageView closeIcon;
    private ImageView closeSelectedIcon;
    private ImageView snoozeIcon;
    private ImageView snoozeSelectedIcon;
    private ImageView wakeIcon;
    private TextView closeLabel;
    private TextView snoozeLabel;

    /**
     * Extra scale given to an unselected icon and its label at full drag, so they grow to 1.2
     * times their size.
     */
    private static final float SCALE_WIDTH = 0.2f;

    /**
     * Starting scale of a selected icon; with the 0.167 added at full drag it reaches about 1.0.
     */
    private static final float SCALE_START = 0.833f;

    private static final Interpolator linearInterpolator = new
            LinearInterpolator();
    private static final Interpolator rippleInterpolator = new
            Ripple.RippleInterpolator();

    private ValueAnimator slideAnimator;
    private AnimatorSet pulseAnimator;

    /**
     * Ripple opacity factor from 0 to 1, multiplied into the glow paint's alpha when drawing.
     */
    private float alphaScale;

    private float rippleRadius;
    private float rippleProgress;

    /**
     * Hit box for grabbing the wake icon, in this view's own coordinates, set in onLayout.
     */
    private int leftBound;
    private int rightBound;
    private int topBound;
    private int bottomBound;

    private Paint glowPaint;

    private Animator rippleAnimator;
    private Animator alphaAnimator;

    private OnSlideListener slideListener;

    private boolean snoozeEnabled;


    public CustomWakeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        threshold = DrawUtils.dip2px(30.0f);
        dragging = false;

        alphaScale = 1.0f;

        rippleRadius = DrawUtils.dip2px(60.0f);
        rippleProgress = 0f;
        snoozeEnabled = true;

        initPaint();
    }

    public CustomWakeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setColor(Color.WHITE);
        // 102 out of 255 is the base glow alpha that alphaScale then scales down.
        glowPaint.setAlpha(102);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }


    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (wakeIcon != null) {
            // The box is 1.5 times the wake icon's size, centred in the view; a 400 px wide view
            // with an 80 px icon gives leftBound 140 and rightBound 260. Resetting the point to
            // the centre returns all icons to their idle state after each layout.
            leftBound = (int) ((right - left - 1.5f * wakeIcon.getWidth()) / 2);
            bottomBound = (int) ((bottom - top + 1.5f * wakeIcon.getHeight()) / 2);
            rightBound = (int) ((right - left + 1.5f * wakeIcon.getWidth()) / 2);
            topBound = (int) ((bottom - top - 1.5f * wakeIcon.getHeight()) / 2);

            final int centerX = (leftBound + rightBound) / 2;
            setPointX(centerX);

            invalidateRegion();
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        closeIcon = (ImageView) findViewById(R.id.close);
        closeSelectedIcon = (ImageView) findViewById(R.id.close_selected);
        snoozeIcon = (ImageView) findViewById(R.id.snooze);
        snoozeSelectedIcon = (ImageView) findViewById(R.id.snooze_selected);
        wakeIcon = (ImageView) findViewById(R.id.wake_icon);
        closeLabel = (TextView) findViewById(R.id.tv_close);
        snoozeLabel = (TextView) findViewById(R.id.tv_snooze);
        // Only the selected icons take clicks; drags on the view itself go through onTouch.
        snoozeSelectedIcon.setOnClickListener(this);
        closeSelectedIcon.setOnClickListener(this);
        setOnTouchListener(this);
    }

    public void setPointX(float x) {
        float dragDelta;
        // Anywhere inside the box counts as no drag. Outside it, the distance past the nearer edge
        // is divided by threshold and clamped to -1..1; with the box above and a threshold of 60
        // px, x=290 gives 0.5 and x=110 gives -0.5.
        if (x >= leftBound && x <= rightBound) {
            dragDelta = 0;
        } else {
            dragDelta = x - leftBound;
        }

        // distance outside the [leftBound, rightBound] range, relative to the threshold
        float dragFraction = (dragDelta > 0 ? dragDelta - rightBound + leftBound : dragDelta) / threshold;
        if (dragFraction > 1) {
            dragFraction = 1;
        }
        if (dragFraction < -1) {
            dragFraction = -1;
        }
        // TiltCalculator.applyAlphaScaleTranslation receives each view together with its alpha, scale
        // and two translations.
        TiltCalculator.applyAlphaScaleTranslation(1f,
                1f - Math.abs(dragFraction), 0f, 0f, wakeIcon);

        // The wake icon shrinks with the drag, to half size at a fraction of 0.5. A rightward
        // fraction becomes closeAlpha: the plain close icon and its label fade out and grow toward
        // 1.2, while the selected close icon fades in and grows from 0.833 toward 1.0. At 0.5 the
        // plain icon has alpha 0.5 and scale 1.1, and the selected one alpha 0.5 and scale about
        // 0.92.
        float closeAlpha = 0;
        float closeScale = 0;
        float closeTranslation = 0;
        if (dragFraction > 0) {
            closeAlpha = dragFraction;
        }
        if (dragFraction < 0) {
            closeAlpha = 0;
        }

        // closeScale is passed as the plain icon's alpha, so the plain and selected icons
        // cross-fade.
        closeScale = 1f - closeAlpha;
        TiltCalculator.applyAlphaScaleTranslation(closeScale, 1f + SCALE_WIDTH * closeAlpha, closeTranslation, 0, closeIcon);
        TiltCalculator.applyAlphaScaleTranslation(closeAlpha, SCALE_START + 0.167f
                * closeAlpha, closeTranslation, 0, closeSelectedIcon);

        // The snooze side mirrors this for leftward drags, with alarmAlpha taken from the negated
        // fraction; translations stay 0 on both sides.
        float alarmAlpha = 0;
        float alarmScale = 0;
        float alarmTranslation = 0;
        if (dragFraction > 0) {
            alarmAlpha = 0;
        }
        if (dragFraction < 0) {
            alarmAlpha = -dragFraction;
        }

        alarmScale = 1f - alarmAlpha;
        TiltCalculator.applyAlphaScaleTranslation(alarmScale, 1f + SCALE_WIDTH * alarmAlpha, alarmTranslation, 0, snoozeIcon);
        TiltCalculator.applyAlphaScaleTranslation(alarmAlpha, SCALE_START + 0.167f
                * alarmAlpha, alarmTranslation, 0, snoozeSelectedIcon);
        TiltCalculator.applyAlphaScaleTranslation(closeScale, 1f + SCALE_WIDTH * closeAlpha, closeTranslation, 0, closeLabel);
        TiltCalculator.applyAlphaScaleTranslation(alarmScale, 1f + SCALE_WIDTH * alarmAlpha, alarmTranslation, 0, snoozeLabel);
    }


    private void invalidateRegion() {
        // The box centre lies at the view centre, where drawRipple draws, and the redrawn square
        // reaches rippleRadius in every direction from it.
        final float pX = (leftBound + rightBound) / 2;
        final float pY = (topBound + bottomBound) / 2;

        this.invalidate((int) (pX - rippleRadius), (int) (pY - rippleRadius),
                (int) (pX + rippleRadius), (int) (pY + rippleRadius));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Dragging starts only when the press lands inside the hit box; updateRipple then
                // stops the ripple because dragging is already true.
                if (x >= leftBound && x <= rightBound
                        && y >= topBound && y <= bottomBound) {
                    dragging = true;
                    updateRipple();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The final position is applied first, so the icons show the released state
                    // while the return slide or nudge starts.
                    setPointX(event.getX());
                    // If the touch-up is within the circle, play the pulse animation
                    if (x >= leftBound && x <= rightBound
                            && y >= topBound && y <= bottomBound) {
                        playPulse();
                    } else {
                        animateBackTo(x);
                    }
                    // These tests match a drag fraction of exactly 1 or -1: with rightBound 260
                    // and threshold 60, a release at x=320 or beyond dismisses. Snooze also needs
                    // snoozeEnabled.
                    if (slideListener != null) {
                        if (x >= rightBound + threshold) {
                            slideListener.onDismiss();
                        } else if ((x <= leftBound - threshold) && snoozeEnabled) {
                            slideListener.onSnooze();
                        }
                    }
                }
                // Cleared only after the animations have started, so their end listeners see
                // dragging as false and restart the ripple.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.dragging) {
                    setPointX(event.getX());
                }
                break;
        }

        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    private void animateBackTo(float pX) {
        // Cancelling an unfinished slide fires its cancel listener, so updateRipple runs for it as
        // well.
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }

        final float centerX = (leftBound + rightBound) / 2;
        // Slides from the release point back to the box centre over 250 ms, passing each value to
        // setPointX so the icons ease back to idle.
        slideAnimator = ValueAnimator.ofFloat(pX, centerX);
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                float x = (float) updatedAnimation.getAnimatedValue();
                setPointX(x);
            }
        };


        slideAnimator.setInterpolator(InterpolatorFactory.getInterpolator(5, 2));


        slideAnimator.setDuration(250);
        slideAnimator.addUpdateListener(updateListener);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateRipple();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                updateRipple();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        slideAnimator.start();
    }

    private void playPulse() {
        // The grow-then-shrink set is built once and reused on later releases, with this view as
        // the update listener of both steps.
        if (pulseAnimator == null) {
            pulseAnimator = new AnimatorSet();

            ValueAnimator growAnimator = ValueAnimator.ofFloat(0f, 1f);
            growAnimator.addUpdateListener(this);
            growAnimator.setDuration(250);
            growAnimator.setInterpolator(InterpolatorFactory.getInterpolator(5, 0));

            ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(1f, 0f);
            shrinkAnimator.addUpdateListener(this);
            shrinkAnimator.setDuration(250);
            shrinkAnimator.setInterpolator(InterpolatorFactory.getInterpolator(5, 1));
            pulseAnimator.playSequentially(growAnimator, shrinkAnimator);
            pulseAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateRipple();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    updateRipple();
                }


                @Override
                public void onAnimationRepeat(Animator animation) {
                }

            });
        }
        pulseAnimator.start();
    }

    /**
     * Pulse update: moves the wake icon right by its own width times the progress, so an 80 px
     * icon shifts 40 px at 0.5 and is back at 0 when the shrink step ends. Alpha and scale are
     * passed as 1, overriding what setPointX set.
     */
    public void onAnimationUpdate(ValueAnimator updatedAnimation) {
        if (wakeIcon != null) {
            final float currentProgress = (float) updatedAnimation.getAnimatedValue();
            final float gwHoffset = wakeIcon.getWidth() * currentProgress;

            TiltCalculator.applyAlphaScaleTranslation(1f, 1f,gwHoffset, 0f,wakeIcon);
        }
    }

    public void onClick(View v) {
        // The selected icons act as buttons and report the same actions as a full swipe.
        switch (v.getId()) {
            case R.id.snooze_selected:
                if (slideListener != null) {
                    slideListener.onSnooze();
                }
                break;
            case R.id.close_selected:
                if (slideListener != null) {
                    slideListener.onDismiss();
                }
                break;
        }
    }

    private boolean drawRipple(Canvas canvas, Paint paint) {
        boolean invalidate = false;

        // The glow uses the paint's base alpha times alphaScale, rounded, so 102 at alphaScale 0.5
        // gives 51. The base alpha is put back afterwards because the same paint is reused every
        // frame.
        int alpha = paint.getAlpha();
        int scaledAlpha = (int) (alpha * alphaScale + 0.5f);
        float radius = EffectMath.interpolate(0, rippleRadius, rippleProgress);
        // Nothing is drawn while alpha or radius is zero, which is the state clearRipple leaves.
        if (scaledAlpha > 0 && radius > 0) {
            final float pX = getWidth() / 2;
            final float pY = getHeight() / 2;
            paint.setAlpha(scaledAlpha);
            canvas.drawCircle(pX, pY, radius, paint);
            paint.setAlpha(alpha);
            invalidate = true;
        }

        return invalidate;
    }

    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the glow lies over the icons.
        super.dispatchDraw(canvas);
        drawRipple(canvas, glowPaint);
    }

    /**
     * Restarts the ripple from zero unless a drag is active, in which case it clears it.
     */
    public void toggleRipple() {
        updateRipple();
    }

    public void stopRipple() {
        clearRipple();
    }

    private void startRipple() {
        final float pX = (leftBound + rightBound) / 2;
        final float pY = (topBound + bottomBound) / 2;

        // Cancelling the stored animators first keeps repeated calls from leaving two pairs of
        // animators updating the same fields.
        clearRipple();

        // Two endless one-second loops run side by side: the radius grows from 0 through the
        // ripple interpolator while the opacity falls linearly from 1 to 0, so each ring fades as
        // it widens. Each update redraws only the ripple square.
        final ValueAnimator rippleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        rippleAnimator.setDuration(1000);
        rippleAnimator.setInterpolator(rippleInterpolator);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                rippleProgress = (Float) animation.getAnimatedValue();


                invalidateRegion();

            }
        });

        rippleAnimator.setRepeatCount(ValueAnimator.INFINITE);

        final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1f, 0f);
        alphaAnimator.setDuration(1000);
        alphaAnimator.setInterpolator(linearInterpolator);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alphaScale = (Float) animation.getAnimatedValue();

                invalidateRegion();
            }
        });
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // Kept in fields so clearRipple can cancel them later.
        this.rippleAnimator = rippleAnimator;
        this.alphaAnimator = alphaAnimator;

        rippleAnimator.start();
        alphaAnimator.start();
    }

    public void setSnoozeEnabled(boolean enabled) {
        // Only the snooze icons are hidden and the snooze label stays; with snooze disabled,
        // onTouch also ignores leftward swipes.
        if (snoozeEnabled != enabled) {
            snoozeEnabled = enabled;
            if (snoozeIcon != null) {
                snoozeIcon.setVisibility(enabled ? VISIBLE : INVISIBLE);
            }

            if (snoozeSelectedIcon != null) {
                snoozeSelectedIcon.setVisibility(enabled ? VISIBLE
                        : INVISIBLE);
            }
        }
    }

    public void setCloseButton(int closeRes, int closeResPress, int closeString) {
        // Needs onFinishInflate to have run, since these views are used without null checks;
        // setSnoozeButton below has the same need.
        closeIcon.setImageResource(closeRes);
        closeSelectedIcon.setImageResource(closeResPress);
        closeLabel.setText(closeString);
    }

    public void setSnoozeButton(int snoozeRes, int snoozeResPress, int snoozeString) {
        snoozeIcon.setImageResource(snoozeRes);
        snoozeSelectedIcon.setImageResource(snoozeResPress);
        snoozeLabel.setText(snoozeString);
    }

    private void updateRipple() {
        // ripple only runs while the wake icon is not being dragged
        if (!dragging) {
            startRipple();
        } else {
            clearRipple();
        }
    }

    private void clearRipple() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        // Zero progress and alpha make drawRipple skip drawing, and the invalidate erases the last
        // ring.
        rippleProgress = 0f;
        alphaScale = 0f;
        invalidateRegion();
    }

    /**
     * Receives the result of a full swipe or of a tap on a selected icon.
     */
    public interface OnSlideListener {
        void onSnooze();

        void onDismiss();
    }

    /**
     * Replaces the image of the draggable centre icon; ignored before inflation.
     */
    public void setRingDrawable(Drawable drawable) {
        if (wakeIcon != null) {
            wakeIcon.setImageDrawable(drawable);
        }
    }

    public void setSnoozeButtonDrawable(Drawable drawable) {
        if (snoozeIcon != null) {
            snoozeIcon.setImageDrawable(drawable);
        }
    }

    public void setDismissButtonDrawable(Drawable drawable) {
        if (closeIcon != null) {
            closeIcon.setImageDrawable(drawable);
        }
    }
}
