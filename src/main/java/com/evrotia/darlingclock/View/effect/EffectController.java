package com.evrotia.darlingclock.View.effect;

import android.graphics.Canvas;
import android.view.View;

/**
 * One timed step of an {@link EffectDrawer}: it transforms the canvas before the view draws,
 * according to how far its duration has run.
 * <p>
 * A holding controller stays at its start state and its time does not run until
 * {@link #setHolding(boolean)} releases it, e.g. a press effect that waits for the finger to lift.
 */
public abstract class EffectController {

    private final int duration;
    private boolean holding;
    /**
     * Stays -1 until the first apply, so time counts from the first drawn frame, not from
     * startEffects.
     */
    private long startTime = -1;
    private View view;

    protected EffectController(int duration) {
        this.duration = duration;
    }

    public void setHolding(boolean holding) {
        this.holding = holding;
        if (!holding && view != null) {
            // The drawer may be idle at the held state; one redraw lets the time run again.
            view.invalidate();
        }
    }

    public boolean isHolding() {
        return holding;
    }

    void attach(View view) {
        this.view = view;
        // Attaching again restarts the step from its beginning.
        startTime = -1;
    }

    /**
     * Applies this step at the given drawing time.
     *
     * @return true once its duration has run out (never while holding)
     */
    boolean apply(Canvas canvas, long time, View view, Object[] args) {
        // No start time is taken while holding, so the duration runs from the first frame after
        // the release.
        if (holding) {
            onApply(canvas, 0f, view, args);
            return false;
        }
        if (startTime == -1) {
            startTime = time;
        }
        // A duration of 0 or less finishes on the first frame. E.g. 100 ms into a 200 ms step
        // gives 0.5.
        float progress = duration <= 0 ? 1f : EffectMath.constrain((time - startTime) / (float) duration, 0f, 1f);
        onApply(canvas, progress, view, args);
        return progress >= 1f;
    }

    /**
     * Transforms the canvas for a progress of 0 (start) to 1 (end).
     */
    protected abstract void onApply(Canvas canvas, float progress, View view, Object[] args);
}
