/*
 * Plays a caller-supplied AnimFrame list through BaseAnimation.draw, with no setup of its own. Its
 * type is -1, and a width and height of -1 make draw use view coordinates without fitting. The
 * list is held by reference, so changes the caller makes show up on the next draw.
 */
package com.evrotia.darlingclock.View.animation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * 帧动画
 *
 */
public class FrameAnimation extends BaseAnimation {

    private List<AnimFrame> frames;

    public FrameAnimation(Context context, List<AnimFrame> frames) {
        super(context, -1);
        this.frames = frames;
    }

    @Override
    public void init() {

    }

    @Override
    public void configure(Object extra, String effect) {

    }

    @Override
    public List<AnimFrame> getFrames() {
        return frames;
    }

    @Override
    public Drawable getDrawable2() {
        return null;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    protected int getWidth() {
        return -1;
    }

    @Override
    protected int getHeight() {
        return -1;
    }
}
