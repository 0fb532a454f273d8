/*
 * Animates a sheep bitmap hopping right to left across a night-sky background, inside a clip the
 * width of that background. onSizeChanged sets the screen sizes, the background, the start
 * position and the three parabola coefficient sets, so it must run before onDraw does anything
 * useful. On each frame onDraw picks a sprite by posX, places it on one of the parabolas, and
 * moves posX left by a position-dependent step, wrapping at the left edge.
 */
package com.evrotia.darlingclock.Bedside;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.BitmapUtils;
import com.evrotia.goclockex.R;

public class SheepJumpAnimator extends SleepEffect {

	private Paint paint = new Paint();
	// 3dp
	private float stepSize = DrawUtils.dip2px(3);

	private float phase = 0;

	private float minSide;
	private float maxSide;
	// sheep current horizontal relative position on screen
	private float posX;

	private float curve1A;
	private float curve1B;
	private float curve1C;

	private float curve2A;
	private float curve2B;
	private float curve2C;

	private float curve3A;
	private float curve3B;
	private float curve3C;

	private boolean ready = false;

	// night sky in background
	private Bitmap background = null;
	
	private Rect clipBounds = null;

	public SheepJumpAnimator(View dummyView, int style) {
		super(dummyView, 5, style);
		paint.setColor(0xffffffff);
		setStyle(style);
	}

	/**
	 * Style 1, 2 and 3 set the base step to 1, 2 or 3 dp; any other style keeps the current step.
	 */
	@Override
	public void setStyle(int style) {
		super.setStyle(style);
		switch (getStyle()) {
		case 1:
			stepSize = DrawUtils.dip2px(1);
			break;
		case 2:
			stepSize = DrawUtils.dip2px(2);
			break;
		case 3:
			stepSize = DrawUtils.dip2px(3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSizeChanged(int w, int h) {
		minSide = w < h ? w : h;
		maxSide = w < h ? h : w;
		// The sheep starts half a screen width past the right edge of the square area.
		posX = minSide + minSide / 2;
		if (w != 0 && h != 0) {
			Drawable temp = DarlingAlarmApp.getInstance().getResources().getDrawable(R.drawable.bg_sheep);
			if (temp instanceof BitmapDrawable) {
				background = ((BitmapDrawable)temp).getBitmap();
				background = BitmapUtils.scaleBitmap(background, DrawUtils.dip2px(312), DrawUtils.dip2px(312), false);
				// The clip keeps the sheep inside the horizontally centred background and spans
				// the full height.
				clipBounds = new Rect((w - background.getWidth())/ 2, 0, (background.getWidth() + w)/ 2, h);
			}
			}
		computeCurves();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (canvas != null) {
			canvas.drawColor(0xff000000);

			if (background != null) {
				canvas.drawBitmap(background, (getViewWidth() - background.getWidth()) / 2, (getViewHeight() - background.getHeight()) / 2, null);
			}
			
			canvas.save();
			
			if (clipBounds != null) {
				canvas.clipRect(clipBounds);
			}

			// get sheep drawable or null
			BitmapDrawable bd = getSheepDrawable();
		    if (bd != null) {
				Bitmap bmp = bd.getBitmap();
				
				float dy = 0;
		
				// The middle half of the width uses curve1, the left quarter curve2 and the right
				// quarter curve3.
				if (posX > minSide / 4 && posX < minSide / 4 * 3) {
					dy = curve1Y(posX);
				} else if (posX <= minSide / 4) {
					dy = curve2Y(posX);
				} else {
					dy = curve3Y(posX);
				}
				if (bd != null) {
					canvas.drawBitmap(bmp, posX-bmp.getWidth()/2, dy-bmp.getHeight()/2, null);
				}
				posX -= getStepSize();
				// After the sheep has fully left the left edge it re-enters just past minSide.
				if (posX < -bmp.getWidth()/2 ) {
					posX = minSide + bmp.getWidth()/2;
				}
			}
			canvas.restore();
			invalidateIfAnimating();
		}
	}

	/*
	 * when sheep is moving forward steadily, stepSize keeps the same. On the
	 * way going up/down, step size is increased. While on the spot of
	 * top/bottom, step size is decreased.
	 */
	private float getStepSize() {

		// With minSide = 400 px: above 300 the step is tripled, from 300 down by 8 dp it is the
		// base step, between 100 and 200 it is 1.5 times, and the band between 200 and 300 minus 8
		// dp falls to the last branch with the base step.
		if (posX > minSide / 4 * 3) {
			return stepSize * 3;
		} else if (posX <= minSide / 4 * 3
				&& posX >= minSide / 4 * 3 - DrawUtils.dip2px(8)) {
			return stepSize;
		} else if (posX < minSide / 2 && posX > minSide / 4) {
			return stepSize * 1.5f;
		} else if (posX <= minSide / 4
				&& posX >= minSide / 4 - DrawUtils.dip2px(8)) {
			return stepSize;
		} else if (posX < minSide / 4 - DrawUtils.dip2px(8)) {
			return stepSize * 2;
		} else {
			return stepSize;
		}
	}

	/**
	 * make three curves(composed of quadratic functions) connect to each other
	 * to form a loop. Each curve passes through (Xa, Pxy), (Xb, Sy) and
	 * (Xc, Pxy).
	 */
	private void computeCurves() {
		float sheepH = minSide / 3 - DrawUtils.dip2px(40);

		float Xa = minSide / 4;
		float Xb = minSide / 2;
		float Xc = minSide / 4 * 3;
		float Pxy = 0;
		float Sy = sheepH;

		// With Pxy = 0 and minSide = 400 px (Xa = 100, Xb = 200, Xc = 300), this gives A =
		// -Sy/10000, B = Sy/25 and C = -3Sy, which is 0 at x = 100 and 300 and Sy at x = 200.
		curve1A = ((Xb - Xc) * Pxy + (Xc - Xa) * Sy + (Xa - Xb) * Pxy)
				/ (Xc * Xc * (Xa - Xb) + (Xa * Xa * (Xb - Xc) + Xb * Xb
						* (Xc - Xa)));
		curve1B = (Pxy - Sy) / (Xa - Xb) - (Xb + Xa) * curve1A;
		curve1C = Pxy - Xa * Xa * curve1A - Xa * curve1B;

		Xa = minSide / 4;
		Xb = -minSide / 2;
		Xc = -minSide / 4 * 3;
		Pxy = 0;
		Sy = minSide / 6;

		curve2A = ((Xb - Xc) * Pxy + (Xc - Xa) * Sy + (Xa - Xb) * Pxy)
				/ (Xc * Xc * (Xa - Xb) + (Xa * Xa * (Xb - Xc) + Xb * Xb
						* (Xc - Xa)));
		curve2B = (Pxy - Sy) / (Xa - Xb) - (Xb + Xa) * curve2A;
		curve2C = Pxy - Xa * Xa * curve2A - Xa * curve2B;

		Xa = minSide / 4 * 3;
		Xb = minSide / 4 * 5;
		Xc = minSide / 4 * 10;
		Pxy = 0;
		Sy = minSide / 3;

		curve3A = ((Xb - Xc) * Pxy + (Xc - Xa) * Sy + (Xa - Xb) * Pxy)
				/ (Xc * Xc * (Xa - Xb) + (Xa * Xa * (Xb - Xc) + Xb * Xb
						* (Xc - Xa)));
		curve3B = (Pxy - Sy) / (Xa - Xb) - (Xb + Xa) * curve3A;
		curve3C = Pxy - Xa * Xa * curve3A - Xa * curve3B;

	}

	// relative position to top of screen
	private float curve1Y(float x) {
		// The absolute curve value is a height above a baseline 230 dp above maxSide, so larger
		// values draw higher on screen.
		return maxSide - Math.abs((float) (curve1A * Math.pow(x, 2) + curve1B
				* x + curve1C)) - DrawUtils.dip2px(230);
	}

	private float curve2Y(float x) {
		return maxSide - Math.abs((float) (curve2A * Math.pow(x, 2) + curve2B
				* x + curve2C)) - DrawUtils.dip2px(230);
	}

	private float curve3Y(float x) {
		return maxSide - Math.abs((float) (curve3A * Math.pow(x, 2) + curve3B
				* x + curve3C)) - DrawUtils.dip2px(230);
	}

	/**
	 * Sprite frames are chosen by posX bands; the resource is looked up again on every frame.
	 */
	private BitmapDrawable getSheepDrawable() {
		Drawable drawable = null;
		// top
		if (posX > minSide / 4 * 3) {
			drawable = DarlingAlarmApp.getInstance().getResources()
					.getDrawable(R.drawable.sheep4);
		} else if (posX <= minSide / 4 * 3
				&& posX >= minSide / 4 * 3 - DrawUtils.dip2px(8)) {
			drawable = DarlingAlarmApp.getInstance().getResources()
					.getDrawable(R.drawable.sheep5);
		} else if (posX < minSide / 4 * 3 - DrawUtils.dip2px(8) && posX >= minSide / 4 * 3
				- DrawUtils.dip2px(8) * 4) {
			drawable = DarlingAlarmApp.getInstance().getResources()
					.getDrawable(R.drawable.sheep1);
		} else if (posX < minSide / 4 * 3 - DrawUtils.dip2px(8) * 4 && posX >= minSide / 2) {
			drawable = DarlingAlarmApp.getInstance().getResources()
					.getDrawable(R.drawable.sheep2);
		} else if (posX < minSide / 2 && posX >= minSide / 4 * 1.5) {
			drawable = DarlingAlarmApp.getInstance().getResources()
					.getDrawable(R.drawable.sheep3);
		} else if (posX < minSide / 4 * 1.5 && posX >= minSide / 4 * 1) {
			drawable = DarlingAlarmApp.getInstance().getResources()
					.getDrawable(R.drawable.sheep4);
		} else if (posX < minSide / 4 * 1 && posX >= minSide / 4 * 1
				- DrawUtils.dip2px(8)) {
			drawable = DarlingAlarmApp.getInstance().getResources()
					.getDrawable(R.drawable.sheep5);
		} else if (posX < minSide / 4 * 1 - DrawUtils.dip2px(8) && posX >= minSide / 4
				* 1 - DrawUtils.dip2px(8) * 2) {
			drawable = DarlingAlarmApp.getInstance().getResources()
					.getDrawable(R.drawable.sheep1);
		} else {
			drawable = DarlingAlarmApp.getInstance().getResources()
					.getDrawable(R.drawable.sheep2);
		}
		return drawable instanceof BitmapDrawable ? (BitmapDrawable) drawable
				: null;
	}

}
