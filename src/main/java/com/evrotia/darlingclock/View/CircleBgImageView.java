/*
 * An ImageView that paints a filled circle behind its image. The circle colour comes from the
 * first attribute of its styleable, and the radius is half the smaller side, recomputed on each
 * size change. onDraw draws the circle before calling super, so the image appears on top. Nothing
 * is drawn while the colour is 0 or the radius is 0.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrotia.res.ThemeAttrs;

public class CircleBgImageView extends ImageView {

    private int radius = 0;
    private Paint paint;
    private int circleColor = 0;

    public CircleBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, ThemeAttrs.Styleable.CircleBgImageView);
        // Reads attribute index 0, with a default of 0, which means no circle.
        circleColor = mTypedArray.getColor(0, 0);

        initPaint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        radius = Math.min(w, h)/2;
    }

    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {

        if( radius > 0 && circleColor != 0){
            paint.setColor(circleColor);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        }

        super.onDraw(canvas);
    }

    /**
     * Stores the colour without calling invalidate, so the new colour appears only at the next
     * redraw.
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }
}
