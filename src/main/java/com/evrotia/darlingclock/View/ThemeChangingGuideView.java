/*
 * A text view that appears through a circle growing from the middle of its top edge. startReveal
 * animates the circle's radius, and draw clips the content to that circle only while a reveal
 * runs. An optional listener is told when the reveal starts and ends. Detaching from the window
 * ends any running reveal.
 */
package com.evrotia.darlingclock.View;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

public class ThemeChangingGuideView extends AppCompatTextView {

    private GuideAnimationListener listener;
    private ValueAnimator revealAnimator;
    private Path clipPath = new Path();
    private float revealRadius;
    /**
     * True from the animator's start to its end. Outside that span the view draws unclipped.
     */
    private boolean revealing;

    public ThemeChangingGuideView(final Context context) {
        super(context);
        init();
    }

    public ThemeChangingGuideView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemeChangingGuideView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Software rendering, because Canvas.clipPath with a path is not supported with hardware
        // acceleration on older Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Each call replaces the previous animator, whose listeners keep firing if it is still
     * running.
     */
    public void startReveal(float startRadius, float endRadius, long duration) {
        revealAnimator = ValueAnimator.ofFloat(startRadius, endRadius);
        revealAnimator.setDuration(duration);
        revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                revealRadius = (float) animator.getAnimatedValue();
                invalidate();
            }
        });
        revealAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
                revealing = true;
                if (listener != null) {
                    listener.onRevealStart();
                }
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                revealing = false;
                if (listener != null) {
                    listener.onRevealEnd();
                }
            }

            @Override
            public void onAnimationCancel(final Animator animator) {

            }

            @Override
            public void onAnimationRepeat(final Animator animator) {

            }
        });
        revealAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (revealAnimator != null) {
            // end() jumps to the final radius and fires onAnimationEnd, so the listener still gets
            // onRevealEnd.
            revealAnimator.end();
        }
        // Cleared here as well, for the case where no reveal was ever started.
        revealing = false;
    }

    @Override
    public void draw(final Canvas canvas) {
        if (revealing) {
            clipPath.reset();
            // The circle is centred on the top edge. For a 400 px wide view and radius 100, only a
            // half-disc of radius 100 below (200, 0) is visible.
            clipPath.addCircle(getWidth() /2 , 0, revealRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
    }

    public interface GuideAnimationListener {
        void onRevealStart();
        void onRevealEnd();
    }

    public void setAnimatorListener(GuideAnimationListener listener) {
        this.listener = listener;
    }
}
