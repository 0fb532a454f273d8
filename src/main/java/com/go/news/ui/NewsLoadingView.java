/*
 * Draws a placeholder of one tall block and thinner bars under it, with a light band that sweeps
 * across them, redrawing about every 40 ms. onSizeChanged builds the bounds, shader and matrix
 * that draw later uses, so a size change must come first. Each frame, draw lays out the bars from
 * the ratio tables and then moves the shader.
 */
package com.go.news.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.go.news.AppResources;

public class NewsLoadingView extends View {

    private Rect bounds;

    private int viewWidth;
    private int viewHeight;
    private Paint paint;
    private LinearGradient gradient;
    /**
     * Grows by a tenth of the width each frame; at width 1000 it passes 2000 and jumps to -1000,
     * so a sweep lasts about 31 frames.
     */
    private int scrollOffset = 0;
    private Matrix matrix;
    /**
     * Bar k after the tall block takes widthRatios[k-1] of the view width.
     */
    private float[] barWidthRatios = { 0.883f, 1f, 0.952f, 0.986f, 0.342f, 0.952f, 0.885f, 0.903f, 0.479f, 0.988f, 0.952f, 0.986f, 0.275f, 0.904f, 0.953f };
    // top is gone when first bar.
    private float[] barTopRatios = { 0.022727273f, 0.05090909f, 0.018181818f, 0.018181818f, 0.018181818f, 0.046363637f, 0.018181818f, 0.018181818f, 0.018181818f,
            0.04909091f, 0.018181818f, 0.018181818f, 0.018181818f, 0.04909091f, 0.023636363f, 0.018181818f, 0.018181818f, 0.018181818f, 0.018181818f };

    public NewsLoadingView(Context context) {
        this(context, null);
    }

    public NewsLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, AppResources.ColorRes.news_sdk_smart_view_bg));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;

        //占位条的绘制区域
        bounds = new Rect(0, 0, w, h * 300 / 1100);

        //结果是从左到右
        gradient = new LinearGradient(-w, h * 4 / 9, 0, h * 5 / 9, new int[] { 0xffd9d9d9, 0xffd1d1d1, 0xffd9d9d9 }, new float[] { 0, 0.5f, 1 },
                Shader.TileMode.CLAMP);

        paint.setShader(gradient);
        matrix = new Matrix();
    }

    //用于控制动画的获取
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        //背景色
        canvas.drawColor(ContextCompat.getColor(getContext(), AppResources.ColorRes.news_sdk_smart_view_bg));
        bounds.top = 0;
        bounds.right = viewWidth;
        bounds.bottom = viewHeight * 300 / 1100;
        for (int i = 0; i < barWidthRatios.length; i++) {
            canvas.drawRect(bounds, paint);
            bounds.top = (int) (bounds.bottom + viewHeight * barTopRatios[i]);
            bounds.bottom = bounds.top + viewHeight * 24 / 1100;
            bounds.right = (int) (viewWidth * barWidthRatios[i]);
        }

        scrollOffset += viewWidth / 10;
        if (scrollOffset > viewWidth * 2) {
            scrollOffset = -viewWidth;
        }
        matrix.setTranslate(scrollOffset, 0);

        //gradient.setLocalMatrix必须有，否则Matrix没作用
        gradient.setLocalMatrix(matrix);
        // Schedules the next frame, so the animation keeps running while the view is drawn.
        postInvalidateDelayed(40);
    }
}
