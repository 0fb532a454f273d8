package com.evrotia.darlingclock.View.animation;

/**
 * Callbacks of a {@link CustomAnimationView} run.
 */
public interface AnimationViewListener {

    /**
     * Called from play, before the first frame is drawn.
     */
    void onAnimStart();

    /**
     * Called on every frame with the time since the run started, in milliseconds.
     */
    void onAnimProgress(long offset);

    /**
     * Posted after the last frame, never from inside onDraw.
     */
    void onAnimEnd();
}
