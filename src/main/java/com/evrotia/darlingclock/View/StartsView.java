/*
 * Draws two groups of two falling, fading particles, each group a line bitmap near the right edge
 * and a dot bitmap near the left. onSizeChanged records the view size and fills both groups
 * through spawnParticles. startAnimation runs two endlessly repeating 300 ms animators, one per
 * group, with the second delayed by 150 ms; each refills its group at start and on every repeat,
 * and on each frame moves the group down and lowers its alpha. onDraw paints whatever particles
 * exist, and stopAnimation cancels both animators.
 */
package com.evrotia.darlingclock.View;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.evrotia.goclockex.R;

import java.util.Random;

public class StartsView extends View{

    /**
     * These arrays are filled by spawnParticles. They stay null until the view has a non-zero size
     * and the range check passes. onDraw skips slots that are still null.
     */
    private Particle firstParticles[] = new Particle[2];
    private Particle secondParticles[] = new Particle[2];

    /**
     * Shared by every particle; onDraw sets its alpha just before each bitmap, so no particle
     * inherits another's transparency.
     */
    private Paint paint;
    private int viewWidth;
    private int viewHeight;

    /**
     * Two variants each, chosen by a particle's imageIndex; onDraw uses a dot for slot 1 and a
     * line for slot 0 of each group.
     */
    private Drawable dotDrawables[];
    private Drawable lineDrawables[];

    /**
     * Drives the first group (starting alpha 255); fadeOutAnimator drives the second group
     * (starting alpha 102).
     */
    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;

    public StartsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);


        dotDrawables = new Drawable[2];
        dotDrawables[0] = getResources().getDrawable(R.drawable.dot_boost1);
        dotDrawables[1] = getResources().getDrawable(R.drawable.dot_boost2);

        lineDrawables = new Drawable[2];
        lineDrawables[0] = getResources().getDrawable(R.drawable.line_boost1);
        lineDrawables[1] = getResources().getDrawable(R.drawable.line_boost2);
    }

    /**
     * Replaces both particles of the chosen group with new random ones. The first group starts
     * fully opaque (255) and the second at alpha 102. It returns without change when the view has
     * no size yet or is too narrow for the line bitmap.
     */
    public void spawnParticles(boolean firstGroup) {

        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        Random random = new Random();
        // The x at which a line bitmap's right edge meets the view's right edge. For a 500 px wide
        // view and a 40 px line, middlePos is 460.
        int middlePos = viewWidth - lineDrawables[0].getIntrinsicWidth();
        // For a 500 px wide view, range is (500 - 90) / 2 + 20 = 225, so with a 40 px line the
        // random bound below is 185.
        int range = (viewWidth - 90) / 2 + 20;
        // Keeps range minus line width positive, since it is the nextInt bound below.
        if(range <= lineDrawables[0].getIntrinsicWidth())
            return;

        for (int i = 0; i < 2; i++) {
            Particle particle = new Particle();
            // Slot 1 (the dot) is placed from the left edge, at 0 to bound - 1. Slot 0 (the line)
            // is counted back from middlePos, so with the numbers above its x falls between 276
            // and 460, against the right edge.
            if (i > 0) {
                particle.offsetX = random.nextInt(range - lineDrawables[0].getIntrinsicWidth());
            } else {
                particle.offsetX = middlePos - random.nextInt(range - lineDrawables[0].getIntrinsicWidth());
            }
            // Between 0 and -179, so a particle starts on or up to 179 px above the top edge and
            // falls into view.
            particle.offsetY = -random.nextInt(180);
            // Picks variant 0 or 1 of the drawable pair used for this slot.
            particle.imageIndex = random.nextInt(2);
            if (firstGroup) {
                particle.alpha = 255;
                firstParticles[i] = particle;
            } else {
                particle.alpha = 102;
                secondParticles[i] = particle;
            }
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        spawnParticles(true);
        spawnParticles(false);
    }


    /**
     * Position of the bitmap's top-left corner in view pixels, which image variant to use, and a
     * 0–255 paint alpha.
     */
    private class Particle {
        public float offsetX;
        public float offsetY;
        public int imageIndex;
        public int alpha;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cast needs every drawable resource to be a BitmapDrawable; any other drawable type
        // throws ClassCastException here.
        for(int i = 0; i < 2; i++) {
            if (firstParticles[i] == null) continue;
            BitmapDrawable drawable;
            if(i > 0){
                drawable = (BitmapDrawable)dotDrawables[firstParticles[i].imageIndex];
            }else{
                drawable = (BitmapDrawable)lineDrawables[firstParticles[i].imageIndex];
            }
            Bitmap bitmap = drawable.getBitmap();
            paint.setAlpha(firstParticles[i].alpha);
            canvas.drawBitmap(bitmap, firstParticles[i].offsetX, firstParticles[i].offsetY, paint);
        }

        for(int i = 0; i < 2; i++) {
            if (secondParticles[i] == null) continue;
            BitmapDrawable drawable;
            if(i > 0){
                drawable = (BitmapDrawable)dotDrawables[secondParticles[i].imageIndex];
            }else{
                drawable = (BitmapDrawable)lineDrawables[secondParticles[i].imageIndex];
            }
            Bitmap bitmap = drawable.getBitmap();
            paint.setAlpha(secondParticles[i].alpha);
            canvas.drawBitmap(bitmap, secondParticles[i].offsetX, secondParticles[i].offsetY, paint);
        }
    }

    /**
     * Each call builds and starts two new animators. Each runs its 0 to 1 fraction over 300 ms
     * with an accelerating curve, repeating without end.
     */
    public void startAnimation() {
        fadeInAnimator = ValueAnimator.ofFloat(0, 1);
        fadeInAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fadeInAnimator.setDuration(300);
        fadeInAnimator.setInterpolator(new AccelerateInterpolator());
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                for(int i = 0; i < 2; i++) {
                    if (firstParticles[i] != null) {
                        // The current fraction, not the change since the last frame, is added to
                        // offsetY on every frame, so the drop accumulates over the frames of one
                        // cycle until the next respawn resets it.
                        firstParticles[i].offsetY += viewHeight * value;
                        // Alpha follows the fraction directly: at 0.5 it is (int)(255 * 0.5) =
                        // 127, and at 1 it is 0.
                        firstParticles[i].alpha = (int) (255 * (1 - value));
                    }
                }
                invalidate();
            }
        });
        fadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Refilling on start and on every repeat gives each cycle fresh positions and full
                // alpha.
                spawnParticles(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                spawnParticles(true);
            }
        });
        fadeInAnimator.start();

        fadeOutAnimator = ValueAnimator.ofFloat(0, 1);
        fadeOutAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fadeOutAnimator.setDuration(300);
        // 150 ms is half of the 300 ms cycle, so the second group's cycles run half a cycle behind
        // the first group's.
        fadeOutAnimator.setStartDelay(150);
        fadeOutAnimator.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                for(int i = 0; i < 2; i++) {
                    if (secondParticles[i] != null) {
                        secondParticles[i].offsetY += viewHeight * value;
                        secondParticles[i].alpha = (int) (102 * (1 - value));
                    }
                }
            }
        });
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                spawnParticles(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                spawnParticles(false);
            }
        });
        fadeOutAnimator.start();
    }

    /**
     * Cancelling leaves the particles where the last frame put them. The null checks let this be
     * called before startAnimation.
     */
    public void stopAnimation() {
        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
        }

        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
        }
    }
}
