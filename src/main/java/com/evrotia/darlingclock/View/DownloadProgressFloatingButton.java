/*
 * Draws a download state on top of a floating action button, picked by an int status. Status 1
 * draws only the button. Status 2 adds a clockwise progress ring inside the content background.
 * Status 3 also reveals a filled oval with a centered icon through a circle that grows from the
 * center. setStatus and setProgress update the state and request redraws. onDraw renders from that
 * state and starts the reveal animation, whose updates change radius and redraw again.
 */
package com.evrotia.darlingclock.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;

import com.evrotia.res.ThemeAttrs;
import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.goclockex.R;

/**
 * 带更新进度条的"确认"按钮
 */
public class DownloadProgressFloatingButton extends FloatingActionButton {
    /**
     * Current display state; starts at 1, which draws nothing beyond the plain button.
     */
    private int status = 1;
    private float strokeWidth;
    private int strokeColor = Color.WHITE;
    private int progress;
    private Paint strokePaint;
    private Paint fillPaint;
    private RectF progressRect;
    private Drawable icon;
    private int fillColor = Color.BLUE;
    /**
     * Radius of the reveal circle in status 3, driven from 0 to maxRadius by the animator.
     */
    private int radius;
    /**
     * Set to the larger view dimension, so a circle of this radius from the center covers the
     * whole content area: for 100x100 it is 100, past the half-diagonal of about 71.
     */
    private int maxRadius;
    private Xfermode xfermode;
    /**
     * Offscreen image of the finished fill (colored oval plus icon); it is built once, on the
     * first status-3 draw, and then reused.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private RectF ovalRect;
    private ValueAnimator animator;
    /**
     * True from the start of the reveal until resetAnimation; it keeps each redraw from starting
     * the animator again.
     */
    private boolean animating;
    private boolean finishAnimationEnabled = true;

    public DownloadProgressFloatingButton(Context context) {
        this(context, null, 0);
    }

    public DownloadProgressFloatingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * Reads stroke width (default 3dp), stroke color, icon and fill color from styleable indexes 0
     * to 3 when attrs exist, then builds the paints, rects, blend mode and animator that onDraw
     * relies on.
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    ThemeAttrs.Styleable.DownloadProgressFloatingButton);
            strokeWidth = a.getDimension(0, DrawUtils.dip2px(3));
            strokeColor = a.getColor(1, Color.WHITE);
            icon = a.getDrawable(3);
            fillColor = a.getColor(2, Color.BLUE);
            a.recycle();
        }

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(1);

        progressRect = new RectF();
        ovalRect = new RectF();

        // The icon used in the finished fill is loaded from resources with the current theme.
        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.edit_confirm_icon,
                getContext().getTheme());
        // SRC_IN keeps the drawn source only where the destination already has alpha, which turns
        // the circle into a mask for the fill image.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        animator = new ValueAnimator();
    }

    public int getStatus() {
        return status;
    }

    /**
     * A real change cancels any running reveal and zeroes radius before redrawing, so entering
     * status 3 again replays the reveal from the center.
     */
    public void setStatus(int status) {
        if (this.status != status) {
            this.status = status;
            resetAnimation();
            invalidate();
        }
    }

    private void resetAnimation() {
        animator.cancel();
        animating = false;
        radius = 0;
    }

    /**
     * Clamps to 0..100, so 150 becomes 100 and -5 becomes 0; in other statuses the value only
     * shows on the next redraw.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        // status 2 shows the progress arc
        if (status == 2) {
            invalidate();
        }
    }

    public void setFinishAnimationEnabled(boolean finishAnimationEnabled) {
        this.finishAnimationEnabled = finishAnimationEnabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxRadius = Math.max(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // status 2: progress arc, status 3: arc plus the finished fill
        if (status == 2 ||
                status == 3) {
            // draw stroke
            Drawable background = getContentBackground();
            Rect bounds = background.getBounds();
            int width = bounds.width();
            int height = bounds.height();
            int left = bounds.left;
            int top = bounds.top;

            // Inset by half the stroke width so the ring lies fully inside the background bounds.
            float shift = strokeWidth / 2;
            progressRect.set(left + shift, top + shift, left + width - shift, top + height
                    - shift);
            // Starts at 12 o'clock and sweeps clockwise; the integer math truncates, so progress
            // 33 gives 11880 / 100 = 118 degrees.
            canvas.drawArc(progressRect, -90.0f, 360 * progress / 100, false, strokePaint);

            if (status == 3) {
                // draw fill
                final int w = getWidth();
                final int h = getHeight();
                if (maskBitmap == null) {
                    maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    maskCanvas = new Canvas(maskBitmap);
                    ovalRect.set(left, top, left + width, top + height);
                    fillPaint.setColor(fillColor);
                    maskCanvas.drawOval(ovalRect, fillPaint);
                    if (icon != null) {
                        int iconWidth = icon.getMinimumWidth();
                        int iconHeight = icon.getMinimumHeight();
                        if (iconWidth > 0 && iconHeight > 0) {
                            int dLeft = (width - iconWidth) / 2 + left;
                            int dTop = (height - iconHeight) / 2 + top;
                            icon.setBounds(dLeft, dTop, dLeft + iconWidth, dTop + iconHeight);
                            icon.draw(maskCanvas);
                        }
                    }
                }

                // With the animation off, the fill is shown at full size at once.
                if (!finishAnimationEnabled) {
                    radius = maxRadius;
                }

                // A separate layer makes SRC_IN blend only against the circle and not against the
                // button already drawn.
                int count = canvas.saveLayer(0, 0, w, h, fillPaint, Canvas.ALL_SAVE_FLAG);
                canvas.drawCircle(width / 2 + left, height / 2 + top, radius, fillPaint);
                fillPaint.setXfermode(xfermode);
                canvas.drawBitmap(maskBitmap, 0, 0, fillPaint);
                // The blend mode is cleared so the next plain circle draw with this paint is not
                // masked.
                fillPaint.setXfermode(null);
                canvas.restoreToCount(count);

                if (finishAnimationEnabled && !animating) {
                    animating = true;
                    animator.setIntValues(0, maxRadius);
                    animator.setDuration(500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each animated radius triggers a redraw, and that redraw skips
                            // restarting because animating is already true.
                            radius = (int) animation.getAnimatedValue();
                            invalidate();
                        }
                    });
                    animator.start();
                }
            }
        }
    }
}
