/*
 * Draws a smoke image inside a rounded U-shaped clip centred in the view, letting it rise as the
 * caller raises the offset through setOffset.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.goclockex.R;

public class SmokeView extends View {

    private Bitmap smokeBitmap = null;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private float offset = 0;

    private int bitmapHeight = 0;

    private int bitmapWidth = 0;

    /**
     * Half the width of the clip, 80dp; the bottom semicircle also has this radius.
     */
    private int halfClipWidth = DrawUtils.dip2px(80);

    public SmokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        smokeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_clean_smoke);
        bitmapHeight = smokeBitmap.getHeight();
        bitmapWidth = smokeBitmap.getWidth();
        // Software rendering keeps canvas.clipPath working on older Android versions, where
        // hardware-accelerated views do not support it.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The clip is a strip 2*halfClipWidth wide, centred horizontally, running from the top
        // down to a semicircle of radius halfClipWidth that touches the bottom edge. arcTo from
        // 180 degrees with a -180 sweep passes through the lowest point.
        RectF rectF = new RectF(viewWidth / 2 - halfClipWidth, viewHeight - halfClipWidth * 2, viewWidth / 2 + halfClipWidth, viewHeight);
        Path path = new Path();
        path.moveTo(viewWidth / 2 - halfClipWidth, 0);
        path.lineTo(viewWidth / 2 - halfClipWidth, viewHeight - halfClipWidth);
        path.arcTo(rectF, 180, -180);
        path.lineTo(viewWidth / 2 + halfClipWidth, 0);
        path.close();
        canvas.clipPath(path);
        // The bitmap's top sits at viewHeight - offset: offset 0 puts it just below the view, and
        // offset 200 in a 600 px view puts it at 400.
        canvas.drawBitmap(smokeBitmap, (viewWidth - bitmapWidth) / 2, viewHeight - offset, null);

    }


    /**
     * Redraws at once with the new offset; the caller drives the motion by calling this
     * repeatedly.
     */
    public void setOffset(float value) {

        offset = value;

        invalidate();

    }


}
