/*
 * Draws a horizontal bar with a centred label in one of three states: 1 fills the bar with the
 * start colour and start text, 2 shows a percentage over a reached/unreached split, and any other
 * value fills it with the end colour and end text. animateProgress runs linear animations forward
 * from the last target and queues a newer target while one runs. When a chain of animations
 * reaches maxProgress, the bar switches to state 3 and notifies the listener. onSizeChanged must
 * run before onDraw, because it sets the pixel scale and the rounded-mask bounds.
 */
package com.evrotia.darlingclock.View;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evrotia.res.ThemeAttrs;

import java.util.Locale;

public class SmoothHorizontalProgressBar extends View {

    private float textSize;
    private int textColor;

    private RectF bounds;

    private int startColor;
    private int reachedColor;
    private int endColor;
    private int unreachedColor;

    private String startText;
    private String endText;

    private int maxProgress = 100;
    /**
     * Takes the values 1, 2 and 3 described above; it starts at 1, so a fresh bar shows the start
     * text.
     */
    private int status = 1;

    private boolean rounded = false;
    private float cornerRadius;

    private ValueAnimator animator;

    private Xfermode fillXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private Xfermode textXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    private Paint fillPaint;
    private Paint textPaint;

    private long duration;
    /**
     * Integer division of duration by maxProgress: 1000 / 100 gives 10 ms per step, so a 30-step
     * animation lasts 300 ms.
     */
    private long msPerStep;

    /**
     * The end value of the last started animation, not the value currently on screen; forward
     * requests are compared against it.
     */
    private int targetProgress;
    /**
     * The newest target asked for while an animation was running; it starts a follow-up animation
     * when the current one ends.
     */
    private int pendingProgress;
    private float pixelsPerStep;

    // 0 到 maxProgress 之间的浮点数
    private float progressValue;

    // 文字垂直居中时相对中线的基线偏移
    private float textBaseline;
    private ProgressListener progressListener;

    public SmoothHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public SmoothHorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            DisplayMetrics outMetrics = getResources().getDisplayMetrics();
            TypedArray typedValue = context.obtainStyledAttributes(attrs,
                    ThemeAttrs.Styleable.SmoothHorizontalProgressBar, defStyleAttr, 0);
            // Attributes are read by index in the declared styleable order. Without attrs, the
            // colours and text size stay 0 and duration stays 0.
            textSize = typedValue.getDimension(0, TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 18, outMetrics));
            textColor = typedValue.getColor(1, Color.WHITE);

            startColor = typedValue.getColor(2, Color.RED);
            reachedColor = typedValue.getColor(3, Color.YELLOW);
            endColor = typedValue.getColor(4, Color.YELLOW);
            unreachedColor = typedValue.getColor(5, Color.WHITE);

            startText = typedValue.getString(6);
            endText = typedValue.getString(7);

            maxProgress = typedValue.getInt(8, 100);
            duration = typedValue.getInt(9, 1000);
            rounded = typedValue.getBoolean(10, false);

            typedValue.recycle();
        }
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative, so with ascent -40 and descent 10 the offset is 15, and a baseline
        // at height/2 + 15 centres the glyphs vertically.
        textBaseline = -(fontMetrics.ascent + fontMetrics.descent) / 2f;
        msPerStep = duration / maxProgress;

        bounds = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With a width of 300 and maxProgress of 100, each step is 3 px, so progress 40 fills 120
        // px.
        pixelsPerStep = w * 1.0f / maxProgress;
        // Half the height makes the ends fully semicircular.
        cornerRadius = h / 2f;
        bounds.set(0, 0, w, h);

        if (rounded) {
            cornerRadius = h / 2f;
            bounds.set(0, 0, w, h);
        }
    }

    public void setStatus(int status) {
        if (this.status != status) {
            this.status = status;
            // A running animation is stopped first, so its update callbacks cannot overwrite the
            // progress set below.
            cancelAnimation();

            if (this.status == 1) {
                targetProgress = 0;
                progressValue = 0;
            } else if (this.status == 3) {
                targetProgress = maxProgress;
                progressValue = maxProgress;
            }
            // State 2 keeps the current progress. Every state change drops any queued target.
            pendingProgress = 0;
            invalidate();
        }
    }

    public int getStatus() {
        return status;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Jumps straight to the value without animating or notifying the listener, even when it equals
     * maxProgress.
     */
    public void setProgress(int progress) {
        progress = clampProgress(progress);
        cancelAnimation();
        status = 2;
        targetProgress = progress;
        progressValue = targetProgress;
        pendingProgress = 0;
        invalidate();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public int getProgress() {
        // Truncates, so 42.7 reads as 42.
        return (int) progressValue;
    }

    public void animateProgress(int progress) {
        progress = clampProgress(progress);
        // Only forward moves are accepted; values at or below the last target are ignored. While
        // an animation runs, each call replaces the queued value, so the latest call wins.
        if (progress > targetProgress) {
            status = 2;
            if (animator != null && animator.isRunning()) {
                pendingProgress = progress;
            } else {
                startAnimation(progress);
            }
        }
    }

    private int clampProgress(int value) {
        return Math.max(0, Math.min(maxProgress, value));
    }

    private void startAnimation(int newTargetProgress) {
        animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat(
                "progress", targetProgress, newTargetProgress));
        // The duration is proportional to the distance, which keeps the speed constant across
        // chained animations.
        animator.setDuration(msPerStep * (newTargetProgress - targetProgress));
        // This is updated before starting, so calls made during the animation compare against its
        // end point.
        targetProgress = newTargetProgress;

        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressValue = (float) animation.getAnimatedValue("progress");
                if (progressListener != null) {
                    progressListener.onProgressChanged((int) progressValue);
                }
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator.cancel also fires onAnimationEnd; the flag stops a cancelled
                // animation from chaining or completing.
                if (canceled) {
                    return;
                }
                // 动画期间有更大的目标进度时继续动画，否则到达最大进度后切换到完成状态
                if (pendingProgress > targetProgress) {
                    startAnimation(pendingProgress);
                } else if (targetProgress == maxProgress) {
                    // setStatus pins the value at maxProgress before onProgressComplete runs.
                    setStatus(3);
                    if (progressListener != null) {
                        progressListener.onProgressComplete();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }


    private void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            // The animator is dropped only when it was running, so a finished animator stays
            // referenced until the next start.
            animator = null;
        }
    }

    public void setStartText(String startText) {
        this.startText = startText;
        // The start text is shown only in state 1, so a redraw is needed only then. setEndText
        // follows the same rule for state 3.
        if (status == 1) {
            invalidate();
        }
    }

    public void setStartTextRes(int resId) {
        setStartText(getResources().getText(resId).toString());
    }

    public void setEndText(String endText) {
        this.endText = endText;
        if (status == 3) {
            invalidate();
        }
    }

    public void setEndTextRes(int resId) {
        setEndText(getResources().getText(resId).toString());
    }

    /**
     * The bounds and corner radius are already set in onSizeChanged, so toggling this after layout
     * needs only a redraw.
     */
    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops frame updates that would otherwise keep invalidating a view that is no longer
        // attached.
        cancelAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int roundedSaveCount = 0;
        float fillWidth;
        String text;

        if (rounded) {
            // The mask is drawn into an offscreen layer. With SRC_IN, the fills that follow keep
            // only pixels inside the black rounded rectangle, and restoring the layer composites
            // the clipped result.
            roundedSaveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            // 圆角化处理
            fillPaint.setColor(Color.BLACK);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
            fillPaint.setXfermode(fillXfermode);
        }

        if (status == 1) {
            fillWidth = width;
            text = startText;
            fillPaint.setColor(startColor);
        } else if (status == 2) {
            fillWidth = progressValue * pixelsPerStep;
            // Locale.ENGLISH keeps ASCII digits; 42.7 becomes "42%".
            text = String.format(Locale.ENGLISH, "%d%%", (int) progressValue);
            fillPaint.setColor(reachedColor);
        } else {
            fillWidth = width;
            text = endText;
            fillPaint.setColor(endColor);
        }

        // 填充背景
        canvas.drawRect(0, 0, fillWidth, height, fillPaint);
        if (status == 2) {
            fillPaint.setColor(unreachedColor);
            // In state 2 the rest of the bar right of the fill is painted in the unreached colour.
            canvas.drawRect(fillWidth, 0, width, height, fillPaint);
        }
        if (rounded) {
            fillPaint.setXfermode(null);
            canvas.restoreToCount(roundedSaveCount);
        }
        // 绘制文字
        if (text != null) {
            float textWidth = textPaint.measureText(text);
            int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            // The text is drawn first in the reached colour, which keeps it readable over the
            // unreached part.
            textPaint.setColor(reachedColor);
            canvas.drawText(text, (width - textWidth) / 2, height / 2 + textBaseline, textPaint);
            textPaint.setXfermode(textXfermode);
            textPaint.setColor(this.textColor);
            // SRC_IN recolours only the glyph pixels left of fillWidth to textColor, so the label
            // changes colour where the fill passes under it. In states 1 and 3, fillWidth is the
            // full width, so all of the text uses textColor.
            canvas.drawRect(0, 0, fillWidth, height, textPaint);
            textPaint.setXfermode(null);
            canvas.restoreToCount(saveCount);
        }
    }

    public interface ProgressListener {
        /**
         * Called on every animation frame with the truncated value, not by setProgress or
         * setStatus.
         */
        void onProgressChanged(int progress);
        /**
         * Called only when an animated chain ends at maxProgress, after the bar has switched to
         * state 3.
         */
        void onProgressComplete();
    }

}
