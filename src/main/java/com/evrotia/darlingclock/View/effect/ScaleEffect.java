/*
 * Scales the canvas for one effect step: the controller passes a progress from 0 to 1, and the
 * factor moves linearly from fromScale to toScale about a fixed pivot, so everything drawn
 * afterwards is scaled.
 */
package com.evrotia.darlingclock.View.effect;

import android.graphics.Canvas;
import android.view.View;

/**
 * Scales the view's drawing from one factor to another about a pivot in view pixels.
 */
public class ScaleEffect extends EffectController {

    private final float fromScale;
    private final float toScale;
    private final int pivotX;
    private final int pivotY;

    public ScaleEffect(float fromScale, float toScale, int pivotX, int pivotY, int duration) {
        super(duration);
        this.fromScale = fromScale;
        this.toScale = toScale;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    protected void onApply(Canvas canvas, float progress, View view, Object[] args) {
        // For example, 1 to 0.9 at progress 0.5 gives 0.95; while the step is holding, progress is
        // 0, so fromScale applies.
        float scale = EffectMath.interpolate(fromScale, toScale, progress);
        canvas.scale(scale, scale, pivotX, pivotY);
    }
}
