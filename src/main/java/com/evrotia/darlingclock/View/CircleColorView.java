/*
 * Draws a filled circle centred in the view, with a radius of half the smaller side, in the colour
 * given to setColor. While the colour is 0, which is the default, nothing is drawn.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleColorView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color;
	private int radius;

	public CircleColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A 100 × 60 view gives a radius of 30.
		radius = w > h ? h / 2 : w / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (color != 0) {
			paint.setColor(color);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
		}
	}

	/**
	 * Calling invalidate redraws the view at once with the new colour. Setting 0 clears the
	 * circle.
	 */
	public void setColor(int color) {
		this.color = color;
		this.invalidate();
	}
}
