/*
 * Keeps one paint whose shader spans the current height; the shader is rebuilt whenever the
 * colours or the size change, because its end point is in pixels, and onDraw fills the whole view
 * with that paint.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 渐变背景视图
 * <p>
 * Fills itself with a vertical gradient from a top colour to a bottom colour; subclasses draw
 * over it.
 */
public class GradientBgView extends View {

    private final Paint gradientPaint = new Paint();
    private int topColor;
    private int bottomColor;

    public GradientBgView(Context context) {
        super(context);
    }

    public GradientBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradientColors(int topColor, int bottomColor) {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        // Before the first layout getHeight() is 0, so this shader is only temporary;
        // onSizeChanged rebuilds it once the real height is known.
        updateShader(getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader(h);
    }

    private void updateShader(int height) {
        // Math.max keeps the end point at least one pixel below the start, so the two points never
        // coincide at height 0.
        gradientPaint.setShader(new LinearGradient(0, 0, 0, Math.max(height, 1), topColor, bottomColor,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
    }
}
