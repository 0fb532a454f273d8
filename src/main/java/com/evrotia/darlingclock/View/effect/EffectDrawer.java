package com.evrotia.darlingclock.View.effect;

import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of {@link EffectController}s one after another on a view's canvas.
 * <p>
 * The view calls {@link #drawEffect} at the start of its draw, so the current step's transform
 * applies to everything it draws. A finished step keeps its end state until the next step
 * takes over; the last one keeps it until the effects are stopped.
 */
public class EffectDrawer {

    /** Steps play in the order they were added. */
    public static final int MODE_SEQUENCE = 0;
    /** Steps play from the last added to the first, e.g. a press step before the held release. */
    public static final int MODE_REVERSE = 1;

    private final List<EffectController> effects = new ArrayList<>();
    private int mode = MODE_SEQUENCE;
    private boolean running;
    private int current;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void addEffect(EffectController effect) {
        effects.add(effect);
    }

    public void clearEffects() {
        stopEffects();
        effects.clear();
    }

    public void stopEffects() {
        running = false;
    }

    /**
     * Starts playing the steps on the given view from the first one.
     *
     * @param extra not used by the steps here; kept for steps that need one
     */
    public void startEffects(Object extra, View view) {
        for (EffectController effect : effects) {
            effect.attach(view);
        }
        current = 0;
        running = !effects.isEmpty();
        if (view != null) {
            view.invalidate();
        }
    }

    /**
     * Applies the current step to the canvas and moves to the next one when it is done.
     *
     * @return true while the effect still changes and the view should keep redrawing
     */
    public boolean drawEffect(Canvas canvas, long drawingTime, View view, Object[] args) {
        // While stopped, no transform is applied and the view draws unchanged.
        if (!running || effects.isEmpty()) {
            return false;
        }
        // Step numbers count in play order; indexOf turns them into list positions for the mode.
        boolean finished = effects.get(indexOf(current)).apply(canvas, drawingTime, view, args);
        boolean last = current == effects.size() - 1;
        // The last step is never passed, so it keeps being applied at progress 1 and its end
        // transform stays.
        if (finished && !last) {
            current++;
        }
        // Redraws stop once the last step is done or while the current step holds.
        // setHolding(false) then asks for the next frame.
        boolean moving = !(finished && last) && !effects.get(indexOf(current)).isHolding();
        if (moving) {
            // While running, the view given here must not be null.
            view.invalidate();
        }
        return moving;
    }

    private int indexOf(int step) {
        // E.g. three steps in reverse mode: step 0 is index 2, and step 2 is index 0.
        return mode == MODE_REVERSE ? effects.size() - 1 - step : step;
    }
}
