/*
 * Paints a filled circle centred in its bounds, black until setBackColor picks another colour, and
 * scales itself in and out through AnimationUtils2.
 */
package com.evrotia.darlingclock.View;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.evrotia.darlingclock.Utils.AnimationUtils2;

public class CustomCircleView extends View {

    private Paint paint;

    /**
     * Each constructor builds the same anti-aliased black paint, so draw can use it whichever
     * constructor creates the view.
     */
    public CustomCircleView(Context context) {
        super(context);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true); //抗锯齿
    }

    public CustomCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true); //抗锯齿
    }

    public CustomCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true); //抗锯齿
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true); //抗锯齿
    }

    /**
     * Only the paint colour changes; invalidate makes the next draw use it.
     */
    public void setBackColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * The circle is painted after the normal drawing, so it covers the background. Its radius is
     * half the width, so a view shorter than it is wide crops the circle at top and bottom.
     */
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        if (paint != null) {
            canvas.drawCircle(x, y, getWidth() / 2, paint);
        }
    }

    public void animateIn() {
        AnimationUtils2.scale(this, 0, 5.2f, 400L);
    }

    public void animateOut() {
        AnimationUtils2.scaleOut(this, 4.2f, 0);
    }
}
