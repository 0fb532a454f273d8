package com.evrotia.darlingclock.View.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * 点击水波纹效果
 * <p>
 * A press starts a circle at the touch point that grows until it covers the bounds; the release
 * lets it finish growing and fades it out. The owning view forwards its touch events and calls
 * {@link #draw(Canvas)} after drawing itself, so the wave lies over the content. The wave is
 * clipped to the bounds, or to the shape of the mask drawable when one is set.
 */
public class Ripple {

    /**
     * Decelerating curve of the wave radius: fast at first, slowing down towards the edge.
     */
    public static class RippleInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // Input 0 gives 0, 0.5 gives about 0.985, and 1 gives about 0.9998, so most of the
            // growth happens early.
            return 1 - (float) Math.pow(400, -input * 1.4);
        }
    }

    private static final Interpolator RADIUS_INTERPOLATOR = new RippleInterpolator();

    /** Time for the wave to cover the bounds while the finger is held. */
    private static final int EXPAND_DURATION = 450;
    /** Time for the wave to fade out once released. */
    private static final int FADE_DURATION = 250;
    /** Strongest alpha of the wave, for a fully opaque colour. */
    private static final int MAX_ALPHA = 0x50;

    private final View host;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Rect bounds = new Rect();
    private Drawable mask;
    private int color = Color.GRAY;

    protected float centerX;
    protected float centerY;
    /** Largest radius; 0 means the distance from the centre to the farthest corner. */
    protected float maxRadius;

    /**
     * -1 means no wave; releaseTime -1 means still held.
     */
    private long pressTime = -1;
    private long releaseTime = -1;

    public Ripple(View host) {
        this.host = host;
        // SRC_IN keeps the circle only where the mask was drawn into the layer, with the mask's
        // alpha as coverage.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Colour of the wave; its alpha scales the wave's own translucency.
     */
    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public int getColor() {
        return color;
    }

    /**
     * Shape the wave is clipped to, e.g. the view's rounded background; null clips to the bounds.
     */
    public void setMask(Drawable mask) {
        this.mask = mask;
        invalidateSelf();
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    public void setRadius(int radius) {
        maxRadius = radius;
    }

    /**
     * Feeds a touch event of the host view: down starts the wave, up and cancel release it.
     */
    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                press(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
    }

    public void press(float x, float y) {
        centerX = x;
        centerY = y;
        pressTime = SystemClock.uptimeMillis();
        // A new press during a fade restarts the wave at the new point.
        releaseTime = -1;
        invalidateSelf();
    }

    public void release() {
        // Only a held wave is released, so a second up or cancel does not restart the fade.
        if (pressTime != -1 && releaseTime == -1) {
            releaseTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    public boolean isPressed() {
        return pressTime != -1 && releaseTime == -1;
    }

    /**
     * Draws the wave at its current state and asks for the next frame while it still moves.
     */
    public void draw(Canvas canvas) {
        // Empty bounds draw nothing and request no further frame.
        if (pressTime == -1 || bounds.isEmpty()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        float grow = Math.min(1f, (now - pressTime) / (float) EXPAND_DURATION);
        float fade = 1f;
        if (releaseTime != -1) {
            // A quick tap still shows the wave growing: the fade starts once it has covered the
            // bounds or the fade time has passed, whichever comes first.
            long fadeStart = Math.min(releaseTime + FADE_DURATION, pressTime + EXPAND_DURATION);
            // The fade never starts before the release. E.g. press at 0 and release at 100:
            // min(350, 450) = 350. Release at 600: min(850, 450) = 450, raised to 600, so the fade
            // starts at once.
            fadeStart = Math.max(fadeStart, releaseTime);
            // After release the growth is sped up so that it completes within FADE_DURATION.
            grow = Math.max(grow, Math.min(1f, (now - releaseTime) / (float) FADE_DURATION));
            fade = 1f - EffectMath.constrain((now - fadeStart) / (float) FADE_DURATION, 0f, 1f);
            if (fade <= 0f) {
                // Resetting both times ends the wave: isPressed turns false and later draws return
                // at once.
                pressTime = -1;
                releaseTime = -1;
                return;
            }
        }
        float radius = EffectMath.interpolate(0, getTargetRadius(), RADIUS_INTERPOLATOR.getInterpolation(grow));
        // E.g. a fully opaque colour gives 0x50 = 80. A colour with alpha 128 gives 80 × 0.502 +
        // 0.5, truncated to 40.
        int alpha = (int) (MAX_ALPHA * (Color.alpha(color) / 255f) * fade + 0.5f);
        // The colour's own alpha is already folded into alpha above, and setAlpha sets it on the
        // paint.
        int opaque = color | 0xff000000;
        drawWave(canvas, centerX, centerY, radius, opaque, alpha);
        // A held wave that has fully grown stops requesting frames until it is released.
        if (grow < 1f || releaseTime != -1) {
            invalidateSelf();
        }
    }

    /**
     * Paints one circle clipped to the mask, or to the bounds.
     */
    protected void drawWave(Canvas canvas, float x, float y, float radius, int color, int alpha) {
        if (radius <= 0 || alpha <= 0) {
            return;
        }
        if (mask != null) {
            // The layer makes SRC_IN combine only with the mask, not with the view content already
            // drawn below.
            int layer = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null);
            // The mask follows the current bounds on every draw.
            mask.setBounds(bounds);
            mask.draw(canvas);
            maskPaint.setColor(color);
            maskPaint.setAlpha(alpha);
            canvas.drawCircle(x, y, radius, maskPaint);
            canvas.restoreToCount(layer);
        } else {
            int save = canvas.save();
            clip(canvas);
            paint.setColor(color);
            paint.setAlpha(alpha);
            canvas.drawCircle(x, y, radius, paint);
            canvas.restoreToCount(save);
        }
    }

    /**
     * Limits the wave when there is no mask: to the bounds here.
     */
    protected void clip(Canvas canvas) {
        canvas.clipRect(bounds);
    }

    /**
     * The radius at which the wave covers the bounds from its centre.
     */
    protected float getTargetRadius() {
        // A positive maxRadius fixes the radius regardless of the centre.
        if (maxRadius > 0) {
            return maxRadius;
        }
        // Distance to the farthest corner. E.g. bounds 0..100 × 0..60 and centre (20, 10) give dx
        // 80 and dy 50, so about 94.3.
        float dx = Math.max(Math.abs(centerX - bounds.left), Math.abs(bounds.right - centerX));
        float dy = Math.max(Math.abs(centerY - bounds.top), Math.abs(bounds.bottom - centerY));
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    protected void invalidateSelf() {
        if (host != null) {
            host.invalidate();
        }
    }
}
