/*
 * Plays a list of AnimFrame objects on a Canvas according to elapsed uptime. Subclasses supply the
 * frame list, a nominal width and height, and setup hooks. On each draw call, draw fits the
 * nominal size into the view size and interpolates each frame's translation, rotation, scale and
 * alpha from its progress. restart() sets the marker that makes the next draw start the clock.
 * draw returns true once every frame has reached its end and calls stop() the first time that
 * happens. fillFrames builds frames from numeric tables, and obtainFrame recycles frames from a
 * pool list.
 */
package com.evrotia.darlingclock.View.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;
import java.util.Random;

/**
 * 基类
 *
 */
 abstract public class BaseAnimation {

    /**
     * 布置参数
     *
     * @param extra
     * @param effect
     */
    public abstract void configure(Object extra, String effect);

    public abstract void init();

    public abstract List<AnimFrame> getFrames();

    public abstract Drawable getDrawable2();

    public abstract boolean isReady();

    protected abstract int getWidth();

    protected abstract int getHeight();

    /**
     * Uptime in milliseconds when drawing began; -1 means the next draw starts the clock.
     */
    private long startTime;
    private int type = -1;

    protected Context context;

    /**
     * init() runs inside this constructor, before any subclass constructor body, so subclass
     * fields are still unassigned while it runs.
     */
    public BaseAnimation(Context context, int type) {
        this.context = context;
        this.type = type;
        init();
    }

    public int getType() {
        return type;
    }

    public void restart() {
        startTime = -1;
    }

    /**
     * Set when the clock starts and cleared on completion, so stop() is called once per run even
     * if draw keeps being called.
     */
    private boolean running = false;

    /**
     * 绘制动画
     * <ul>
     * <li>按自开始以来经过的时间计算每一帧的进度并绘制</li>
     * <li>已播放完毕且后一帧属于同一组的帧不再绘制</li>
     * </ul>
     *
     * @param canvas
     * @return 所有帧是否都已播放完毕
     */
    public boolean draw(Canvas canvas, int width, int height) {
        if (startTime == -1) {
            running = true;
            startTime = SystemClock.uptimeMillis();
        }

        long now = SystemClock.uptimeMillis();
        boolean allFinished = true;

        final List<AnimFrame> frames = getFrames();
        // Returning before canvas.save keeps save and restore balanced; false tells the caller the
        // animation is not finished.
        if (frames == null) {
            return false;
        }

        canvas.save();

        // If either dimension is -1, fitting is skipped and frames draw in view coordinates.
        int animW = getWidth(), animH = getHeight();
        if (animW != -1 && animH != -1) {
            float ratioW = (float) animW / width;
            float ratioH = (float) animH / height;
            // Scales by the larger ratio so the whole nominal area fits, then centres it. For
            // example, a 200x100 animation in a 100x100 view gives ratio 2, scale 0.5, and a
            // translation of (0, 50) in animation units, which is 25 px on screen.
            float ratio = ratioW > ratioH ? ratioW : ratioH;
            canvas.scale(1 / ratio, 1 / ratio);
            canvas.translate((width * ratio - animW) / 2, (height * ratio - animH) / 2);
        }

        // One random pair per draw call, each in -9..8, is shared by every jittering frame, so
        // they shake together.
        Random rand = new Random();
        final int jitterX = rand.nextInt(18) - 9;
        final int jitterY = rand.nextInt(18) - 9;
        for (int i = 0; i < frames.size(); i++) {
            AnimFrame frame = frames.get(i);
            Drawable drawable = frame.getDrawable();
            int frameGroup = frame.getGroup();
            if (drawable == null) {
                Log.d("zxc", "drawAnim: drawable is null");
                continue;
            }

            long frameStart = frame.getStartDelay();
            long duration = (long) frame.getDuration();
            float position;
            // A zero duration puts the frame at its end at once and avoids dividing by zero.
            if (duration == 0) {
                position = 1;
            } else {
                // For example, a delay of 100 ms, a duration of 200 ms and 200 ms elapsed give
                // position 0.5.
                position = (now - startTime - frameStart) / (float) duration;
            }

            Rect bounds = frame.getBounds();

            float pivotX = frame.getPivotX();
            float pivotY = frame.getPivotY();
            // Only the top is clamped. Before its delay a frame's position is negative, so it is
            // not drawn but still keeps allFinished false.
            position = Math.min(position, 1);
            if (position < 1) {
                allFinished = false;
            }
            if (0 <= position && position <= 1) {
                float translateX = lerp(frame.getStartX(), frame.getEndX(), applyInterpolator(position, frame.getInterpolator()));
                float translateY = lerp(frame.getStartY(), frame.getEndY(), applyInterpolator(position, frame.getInterpolator()));
                float rotation = lerp(frame.getStartRotation(), frame.getEndRotation(), applyInterpolator(position, frame.getInterpolator()));
                float scaleX = lerp(frame.getStartScaleX(), frame.getEndScaleX(), applyInterpolator(position, frame.getInterpolator()));
                float scaleY = lerp(frame.getStartScaleY(), frame.getEndScaleY(), applyInterpolator(position, frame.getInterpolator()));
                float alpha = lerp(frame.getStartAlpha(), frame.getEndAlpha(), applyInterpolator(position, frame.getInterpolator()));

                // The last frame of a group, or of the list, stays drawn at its end state after
                // finishing.
                int nextGroup = i + 1 < frames.size() ? frames.get(i + 1).getGroup() : -1;
                boolean skip = frameGroup == nextGroup && position == 1;

                if (skip) { // finished frame followed by one of the same group
                    continue; // skip
                }

                if (frame.isJitterX()) {
                    translateX += jitterX;
                }
                if (frame.isJitterY()) {
                    translateY += jitterY;
                }

                // Saving and restoring per frame keeps each frame's clip and transforms from
                // reaching the next frame.
                canvas.save();

                if (bounds != null) {
                    canvas.clipRect(bounds);
                }

                canvas.translate(translateX, translateY);
                // Pivots scale the drawable's minimum size; drawable.draw then uses the drawable's
                // own bounds, which this method does not set.
                float drawableW = drawable.getMinimumWidth();
                float drawableH = drawable.getMinimumHeight();
                canvas.rotate(rotation, drawableW * pivotX, drawableH * pivotY);
                canvas.scale(scaleX, scaleY, drawableW * frame.getScalePivotX(), drawableH
                        * frame.getScalePivotY());
                drawable.setAlpha((int) (255 * alpha));
                drawable.draw(canvas);
                canvas.restore();
            }
        }

        canvas.restore();

        // Requiring running means stop() fires only on the first completed draw after the clock
        // starts.
        if (allFinished && running) {
            running = false;
            stop();
        }

        return allFinished;
    }

    public float lerp(float start, float end, float position) {
        return start + (end - start) * position;
    }

    /**
     * Maps linear progress to eased progress. Type 1 squares it, type 2 is 1-(1-p)^2, and type 3
     * is the sine of twenty times that ease-out value, which swings within -1..1. At p=0.5, types
     * 1 and 2 give 0.25 and 0.75.
     */
    public float applyInterpolator(float position, int interpolatorType) {
        switch (interpolatorType) {
            default:
            case 0:
                return position;
            case 1:
                return (float) Math.pow(position, 2);
            case 2:
                return 1 - (float) Math.pow(1 - position, 2);
            case 3:
                return (float) Math.sin((1 - Math.pow(1 - position, 2)) * 20);
        }
    }

    /**
     * Only clears the flag and leaves startTime as it is, so later draw calls still draw frames at
     * their end state.
     */
    public void stop() {
        running = false;
    }

    /**
     * 由参数表填充帧
     *
     * 第一位：动画组
     * 第二位：动画开始时间
     * 第三位：动画持续时间
     * 第四位：起始x坐标
     * 第五位：结束x坐标
     * 第六位：起始y坐标
     * 第七位：结束y坐标
     * 第八位：起始旋转
     * 第九位：结束旋转
     * 第十位：旋转中心(x)，位于（0-1之间），0左/顶端1右/底端
     * 第十一位：旋转中心(y)，位于（0-1之间），0左/顶端1右/底端
     * 第十二位：起始缩放(x)
     * 第十三位：结束缩放(x)
     * 第十四位：起始透明度
     * 第十五位：结束透明度
     * 第十六位：差值器
     * 第十七位：使用drawables的第几个
     * 第十八位至第二十一位（可选）：裁剪区域的左、右、上、下
     */
    protected void fillFrames(float[][] data, Drawable[] drawables, List<AnimFrame> frames) {
        // Clearing first leaves the list holding exactly one new frame per data row.
        frames.clear();
        for (int i = 0; i < data.length; i++) {
            float[] values = data[i];
            AnimFrame animFrame = new AnimFrame();

            animFrame.setGroup((int) values[0]);
            // values[16] is cast to an index into drawables, so it must fall inside that array.
            animFrame.setDrawable(drawables[(int) values[16]]);
            animFrame.setStartAlpha(values[13]);
            animFrame.setEndAlpha(values[14]);
            animFrame.setStartDelay((long) values[1]);
            animFrame.setDuration((long) values[2]);
            animFrame.setInterpolator((int) values[15]);
            animFrame.setStartRotation(values[7]);
            animFrame.setEndRotation(values[8]);
            animFrame.setPivotX(values[9]);
            animFrame.setPivotY(values[10]);
            // Each scale setter also sets the matching Y scale, so the frame scales uniformly.
            animFrame.setEndScaleX(values[12]);
            animFrame.setStartScaleX(values[11]);
            animFrame.setEndX(values[4]);
            animFrame.setStartX(values[3]);
            animFrame.setEndY(values[6]);
            animFrame.setStartY(values[5]);
            // The table gives the clip as left, right, top, bottom, but setBounds takes left, top,
            // right, bottom, hence the order 17, 19, 18, 20. A row longer than 17 must have all 21
            // entries. Values are cast to int before conversion, which drops fractions.
            if (values.length > 17) {
                animFrame.setBounds((int) values[17], (int) values[19], (int) values[18], (int) values[20]);
            }

            frames.add(animFrame);
        }
    }

    /**
     * 获取一帧，优先复用列表中的第一帧
     */
    public static AnimFrame obtainFrame(List<AnimFrame> frames, int group, Drawable drawable) {
        // Removes the first element from the caller's list. A null list, an empty list or a null
        // first element yields a new frame instead, and the frame returned holds reset defaults
        // either way.
        AnimFrame frame = null;

        if (frames != null && !frames.isEmpty()) {
            frame = frames.remove(0);
        }

        if (frame == null) {
            frame = AnimFrame.create(group, drawable);
        } else {
            frame.reset(group, drawable);
        }
        return frame;
    }
}
