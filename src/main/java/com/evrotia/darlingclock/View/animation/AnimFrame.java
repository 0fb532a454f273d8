/*
 * Holds one animated layer's settings: a drawable, a group number, timing, and start and end
 * values for translation, rotation, scale and alpha, plus pivots and an optional clip rectangle.
 * Translation and clip values pass through DrawUtils.dip2px when set, while rotation, scale, alpha
 * and pivots are stored as given. Frames are built with create() or recycled with reset(), then
 * set with setters or the chained range methods. BaseAnimation.draw reads them on every call.
 */
package com.evrotia.darlingclock.View.animation;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;

public class AnimFrame {
    /**
     * Frames that share a group form a sequence in draw: a finished frame is hidden when the next
     * list entry has the same group.
     */
    private int group;
    private Drawable drawable;
    private Rect bounds;
    /**
     * Milliseconds after the animation start before this frame's progress rises above zero.
     */
    private long startDelay = 0;
    private long duration = 100;
    /**
     * Translation offsets, already converted by the setters; draw interpolates between start and
     * end.
     */
    private float startX = 0, endX = 0;
    private float startY = 0, endY = 0;
    private float startRotation = 0, endRotation = 0;
    /**
     * Rotation pivot, as fractions of the drawable's minimum width and height; 0.5 turns it about
     * its centre.
     */
    private float pivotX = 0.5f, pivotY = 0.5f;
    private float startScaleX = 1, endScaleX = 1;
    private float startScaleY = 1, endScaleY = 1;
    private float startAlpha = 1, endAlpha = 1;
    /**
     * Picks the curve in BaseAnimation.applyInterpolator; 0 is linear, and unknown values also
     * fall back to linear.
     */
    private int interpolator = 0;
    /**
     * When set, draw adds that call's random offset to the translation; reset clears both to
     * false.
     */
    private boolean jitterX, jitterY;
    /**
     * Scale pivot, as fractions of drawable size, kept apart from the rotation pivot.
     */
    private float scalePivotX = 0.5f, scalePivotY = 0.5f;

    public int getGroup() {
        return group;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public long getStartDelay() {
        return startDelay;
    }

    public long getDuration() {
        return duration;
    }

    public float getStartX() {
        return startX;
    }

    public float getEndX() {
        return endX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndY() {
        return endY;
    }

    public float getStartRotation() {
        return startRotation;
    }

    public float getEndRotation() {
        return endRotation;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getStartScaleX() {
        return startScaleX;
    }

    public float getEndScaleX() {
        return endScaleX;
    }

    public float getStartScaleY() {
        return startScaleY;
    }

    public float getEndScaleY() {
        return endScaleY;
    }

    public float getStartAlpha() {
        return startAlpha;
    }

    public float getEndAlpha() {
        return endAlpha;
    }

    public int getInterpolator() {
        return interpolator;
    }

    public float getScalePivotX() {
        return scalePivotX;
    }

    public float getScalePivotY() {
        return scalePivotY;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Stores the value after DrawUtils.dip2px, so getStartX returns the converted number, not the
     * argument; the other X and Y setters do the same.
     */
    public void setStartX(float x) {
        this.startX = DrawUtils.dip2px(x);
    }

    public void setEndX(float x) {
        this.endX = DrawUtils.dip2px(x);
    }

    public void setStartY(float y) {
        this.startY = DrawUtils.dip2px(y);
    }

    public void setEndY(float y) {
        this.endY = DrawUtils.dip2px(y);
    }

    public void setStartRotation(float rotation) {
        this.startRotation = rotation;
    }

    public void setEndRotation(float rotation) {
        this.endRotation = rotation;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    /**
     * Also sets startScaleY, so the start scale is uniform, matching setEndScaleX.
     */
    public void setStartScaleX(float startScaleX) {
        this.startScaleX = startScaleX;
        this.startScaleY = startScaleX;
    }

    /**
     * Also sets endScaleY, so a uniform end scale needs no separate Y setter.
     */
    public void setEndScaleX(float endScaleX) {
        this.endScaleX = endScaleX;
        this.endScaleY = endScaleX;
    }

    public void setStartAlpha(float startAlpha) {
        this.startAlpha = startAlpha;
    }

    public void setEndAlpha(float endAlpha) {
        this.endAlpha = endAlpha;
    }

    public void setInterpolator(int interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Reuses the existing Rect when there is one. Each edge is converted with DrawUtils.dip2px,
     * and draw clips the drawable to this rectangle.
     */
    public void setBounds(int left, int top, int right, int bottom) {
        if (bounds == null) {
            bounds = new Rect();
        }
        bounds.set(DrawUtils.dip2px(left), DrawUtils.dip2px(top),
            DrawUtils.dip2px(right), DrawUtils.dip2px(bottom));
    }

    /**
     * Goes through setStartX and setEndX so both ends get the conversion; returns this for
     * chaining.
     */
    public AnimFrame setXRange(float start, float end) {
        setStartX(start);
        setEndX(end);
        return this;
    }

    public AnimFrame setYRange(float start, float end) {
        setStartY(start);
        setEndY(end);
        return this;
    }

    /**
     * Alpha is kept as a fraction; draw multiplies it by 255 and casts to int.
     */
    public AnimFrame setAlphaRange(float start, float end) {
        startAlpha = start;
        endAlpha = end;
        return this;
    }

    /**
     * Takes duration before delay, so setTiming(300, 50) runs for 300 ms, starting 50 ms in.
     */
    public AnimFrame setTiming(long duration, long startDelay) {
        this.duration = duration;
        this.startDelay = startDelay;
        return this;
    }

    public boolean isJitterX() {
        return jitterX;
    }

    public boolean isJitterY() {
        return jitterY;
    }

    /**
     * Defaults come from reset, so new frames and recycled frames share one initialisation path.
     */
    public static AnimFrame create(int group, Drawable drawable) {
        AnimFrame frame = new AnimFrame();
        frame.reset(group, drawable);
        return frame;
    }

    /**
     * Returns a frame to the create() defaults so a pooled frame carries nothing over.
     * scalePivotY is not reset here.
     */
    public AnimFrame reset(int group, Drawable drawable) {
        setGroup(group);
        setDrawable(drawable);

        // With bounds null, draw skips clipping until setBounds makes a new Rect.
        bounds = null;
        startDelay = 0;
        duration = 100;
        startX = 0;
        endX = 0;
        startY = 0;
        endY = 0;
        startRotation = 0;
        endRotation = 0;
        pivotX = 0.5f;
        pivotY = 0.5f;
        startScaleX = 1;
        endScaleX = 1;
        startScaleY = 1;
        endScaleY = 1;
        startAlpha = 1;
        endAlpha = 1;
        interpolator = 0;
        jitterX = false;
        jitterY = false;
        scalePivotX = 0.5f;
        scalePivotX = 0.5f;

        return this;
    }

}
