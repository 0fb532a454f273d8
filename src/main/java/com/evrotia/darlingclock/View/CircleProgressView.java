/*
 * Draws a circular progress ring: a full background circle with an arc in the progress colour laid
 * over it, both stroked with one shared paint. Radius, stroke width and both colours come from
 * theme attributes at construction, and setProgress stores the value and triggers a redraw.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.res.ThemeAttrs;

public class CircleProgressView extends View {
    private float radius;
    private float strokeWidth;
    private int progressColor;
    private int backgroundColor;
    private int progress;
    private int maxProgress = 100;
    private Paint paint;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is read by loadAttributes just above, so this line must stay after that
        // call.
        paint.setStrokeWidth(strokeWidth);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, ThemeAttrs.Styleable.CircleProgressView, 0, 0);

        // Attributes are read by position (0 radius, 1 stroke width, 2 progress colour, 3
        // background colour), so the styleable array's order must match these indices; missing
        // values fall back to the defaults given here.
        radius = attributes.getDimension(0, DrawUtils.dip2px(14.0F));
        strokeWidth = attributes.getDimension(1, DrawUtils.dip2px(2.0F));
        progressColor = attributes.getColor(2, 0xFFF96633);
        backgroundColor = attributes.getColor(3, 0x33FFFFFF);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 0) {
            RectF rect = new RectF(
                    getWidth()/2-(radius),
                    getHeight()/2-(radius),
                    getWidth()/2+(radius),
                    getHeight()/2+(radius));

            paint.setColor(backgroundColor);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);

            paint.setColor(progressColor);
            // The arc starts at -90 degrees, the top of the circle, and sweeps clockwise by the
            // progress share of 360; progress 25 of 100 gives a 90 degree quarter ring.
            canvas.drawArc(rect, -90, 360 * ((float)progress/maxProgress), false, paint);
        }
    }
}
