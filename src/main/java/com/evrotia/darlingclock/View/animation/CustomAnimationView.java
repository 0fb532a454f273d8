package com.evrotia.darlingclock.View.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 关键帧动画视图
 * <p>
 * Plays a {@link BaseAnimation} once per {@link #play()}, redrawing every frame until all its
 * frames are done, and reports start, progress and end to its listener.
 */
public class CustomAnimationView extends View {

    private BaseAnimation animation;
    private AnimationViewListener listener;
    private boolean playing;
    private long startTime;

    public CustomAnimationView(Context context) {
        super(context);
    }

    public CustomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A new animation stops the run without onAnimEnd; it waits for play.
     */
    public void setAnimStatus(BaseAnimation animation) {
        this.animation = animation;
        playing = false;
        invalidate();
    }

    public void setAnimationViewListener(AnimationViewListener listener) {
        this.listener = listener;
    }

    /**
     * Plays the animation from its start; a run in progress starts over.
     */
    public void play() {
        // If the animation is missing or not ready, nothing happens and no onAnimStart is sent.
        if (animation == null || !animation.isReady()) {
            return;
        }
        animation.restart();
        // The progress offset is counted from here.
        startTime = SystemClock.uptimeMillis();
        playing = true;
        if (listener != null) {
            listener.onAnimStart();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!playing || animation == null) {
            return;
        }
        // true comes with the last frame, which is still drawn and still reported as progress.
        boolean finished = animation.draw(canvas, getWidth(), getHeight());
        if (listener != null) {
            listener.onAnimProgress(SystemClock.uptimeMillis() - startTime);
        }
        if (finished) {
            // Set before posting, so any later redraw leaves the view blank.
            playing = false;
            // Reported after this frame, since the listener may hide or remove the view.
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAnimEnd();
                    }
                }
            });
        } else {
            // Drawing the next frame right away keeps the run going at the display's frame rate.
            invalidate();
        }
    }
}
