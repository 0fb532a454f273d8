/*
 * A LinearLayout that plays a press effect. ACTION_DOWN in onTouchEvent calls startEffect, which
 * clears the EffectDrawer and queues two ScaleEffect objects built from normalScale, pressedScale,
 * half the width and height, and effectDuration. ACTION_UP or ACTION_CANCEL clears the holding
 * flag on the returning effect, and draw hands each frame to the drawer before the normal drawing.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.evrotia.darlingclock.View.effect.EffectController;
import com.evrotia.darlingclock.View.effect.EffectDrawer;
import com.evrotia.darlingclock.View.effect.ScaleEffect;

/**
 * 点击效果动画
 */

public class EffectLinearLayout extends LinearLayout {
    private EffectDrawer effectDrawer;

    private EffectController effectController;

    private float normalScale = 1f;
    /**
     * Both scales and the duration are passed to the two ScaleEffect objects on every press.
     */
    private float pressedScale = 0.82f;
    private int effectDuration = 70;

    public EffectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEffect();
    }

    private void initEffect() {
        effectDrawer = new EffectDrawer();
    }

    @Override
    public void draw(Canvas canvas) {
        if (effectDrawer != null) {
            effectDrawer.drawEffect(canvas, getDrawingTime(), this, new Object[]{ null });
        }
        super.draw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void stopEffect() {
        if (effectController != null) {
            effectController.setHolding(false);
        }
    }

    public void startEffect() {
        if (effectDrawer != null) {
            effectDrawer.stopEffects();
            effectDrawer.clearEffects();
        }
        effectDrawer.setMode(1);
        // effectController is built with pressedScale before normalScale; it is the only effect
        // marked holding, and stopEffect releases it later.
        effectController = new ScaleEffect(pressedScale, normalScale, getWidth() / 2, getHeight() / 2, effectDuration);
        effectController.setHolding(true);
        ScaleEffect effect = new ScaleEffect(normalScale, pressedScale, getWidth() / 2, getHeight() / 2, effectDuration);
        effectDrawer.addEffect(effectController);
        effectDrawer.addEffect(effect);
        effectDrawer.startEffects(null, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // getAction() is not masked, so pointer events of extra fingers match neither branch; the
        // event still goes on to the LinearLayout handling.
        if (action == MotionEvent.ACTION_DOWN) {
            startEffect();
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            stopEffect();
        }
        return super.onTouchEvent(event);
    }
}
