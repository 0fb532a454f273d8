/*
 * Draws a background bitmap raised from the bottom by a ratio of the view height, then an oval
 * mask over it with SRC_IN blending. The oval therefore shows only where the background already
 * covers the canvas. setRatio stores the ratio and rebuilds a colour-matrix filter on the shared
 * paint, which affects both bitmaps, and then forces a redraw. The view uses a software layer, set
 * in the constructor, for this drawing.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evrotia.goclockex.R;

public class BgCleanView extends View {
    /**
     * Fraction of the view height by which the background is raised. The bitmap's top edge is at
     * height × (1 − ratio), so a 400 px view with ratio 0.25 puts it at 300 px.
     */
    private float ratio = 0.5f;
    private Bitmap cleanMask;
    private Bitmap backgroundBitmap;
    private Paint paint;
    private PorterDuffXfermode xfermode;

    public BgCleanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_lockscreen_rom);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint = new Paint();
        paint.setAntiAlias(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The mask is built lazily on the first draw, when the width and height are known. It is
        // not rebuilt if the view later changes size.
        if (cleanMask == null) {
            cleanMask = createMaskBitmap(getWidth(), getHeight());
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(backgroundBitmap, 0, getHeight() * (1 - ratio), paint);

        // The blend mode is set only for the mask and cleared afterwards, so the next frame's
        // background draw is not blended.
        paint.setXfermode(xfermode);
        canvas.drawBitmap(cleanMask,0,0,paint);
        paint.setXfermode(null);
    }

    private Bitmap createMaskBitmap(int w, int h) {
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffffff28"));
        canvas.drawOval(new RectF(0, 0, w, h), paint);
        return mask;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;

        float valueBase = 230;
        float valueSpread = valueBase - 80;

        // green channel scale, lowered as the ratio grows
        float greenScale = valueBase / 255 + -valueSpread * ratio / 255;
        float[] mat2 = new float[] {
                1, 0, 0, 0, 0,
                0, greenScale, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0
        };
        ColorMatrix cm = new ColorMatrix(mat2);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(filter);
        invalidate();
    }


}
