/*
 * Draws concentric half-ring arcs that grow and shrink around a point a little below the view's
 * centre. onSizeChanged builds the rings and the centre point, and onDraw gives each ring its own
 * phase of a style-dependent cycle. RippleRing.drawRing turns that phase into an eased sweep and
 * draws the arc with a dot at each end.
 */
package com.evrotia.darlingclock.Bedside;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;

import java.util.ArrayList;
import java.util.List;

public class RippleArcAnimator extends SleepEffect {

	private static final float ringStroke = DrawUtils.dip2px(4);
	
	private List<RippleRing> rings;
	
	private float centerX;
	
	private float centerY;
	
	private Paint ringPaint;
	
	private Paint centerPaint;
	
	private long startTime = -1;
	
	public RippleArcAnimator(View dummyView, int style) {
		super(dummyView, 1, style);
		initPaints();
	}

	private void initPaints() {
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStrokeWidth(ringStroke);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(0xffffffff);
		
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(0xffffffff);
	}
	
	@Override
	public void onSizeChanged(int w, int h) {
		initRings(w, h);
	}
	
	/**
	 * Each ring's radius is 2 * ringStroke larger than the last, so with ringStroke = 8 px and min
	 * = 400 the loop runs while i < 24, giving 24 rings of radius 16 to 384.
	 */
	private void initRings(int w, int h) {
		rings = new ArrayList<RippleArcAnimator.RippleRing>();
		float cx = w / 2;
		float cy = h / 2;
		float r = 0;
		int min = (int) Math.min(cx, cy);
		centerY = cy + min / 4;
		centerX = cx;
		for (int i = 0; i < (min / (2 * ringStroke)) - 1; i++) {
			r += 2 * ringStroke;
			RippleRing ring = new RippleRing(centerX, centerY, r);
			rings.add(ring);
		}
	}
	
	/**
	 * Cycle length in ms: style 2 gives 4000, style 3 gives 3000, and any other style keeps 5000.
	 */
	private long getDuration() {
		long duration = 5000;
		switch (getStyle()) {
		case 2:
			duration = 4000;
			break;
		case 3:
			duration = 3000;
			break;
		default:
			break;
		}
		return duration;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (startTime == -1) {
			startTime = System.currentTimeMillis();
		}
		canvas.drawColor(0xff000000);
		long duration = getDuration();
		if (rings != null) {
			// Ring i is shifted by 4000 * i / size ms so the rings stagger, and the result is
			// wrapped by duration and scaled to about 0..1.
			for (int i = 0; i < rings.size(); i++) {
				float t = ((4000f * ((i + 0.01f) / rings.size()) + (System.currentTimeMillis() - startTime)) % duration + 0.01f) / duration;
				rings.get(i).drawRing(canvas, ringPaint, t);
			}
			canvas.drawCircle(centerX, centerY, ringStroke / 2, centerPaint);
		}
		invalidateIfAnimating();
	}
	
    /**
     * Quadratic ease-in-out on 0..1, e.g. 0.25 becomes 0.5, then 0.25, then 0.125, while 0.5 maps
     * to 0.5.
     */
    public final float easeInOut(float t) {
        t *= 2;
        t = (t < 1) ? t*t : 2.0f - (2.0f-t)*(2.0f-t);
        return t*0.5f;
    }
	
	class RippleRing {
		
		private float centerX;
		
		private float centerY;
		
		private float r;
		
		private RectF bound;
		
		public RippleRing(float cx, float cy, float r) {
			centerX = cx;
			centerY = cy;
			this.r = r;
			bound = new RectF(centerX - this.r, centerY - this.r, centerX + this.r, centerY + this.r);
		}

		public void drawRing(Canvas canvas, Paint paint, float t) {
			if (t < 0) {
				t = 0;
			}
			if (t > 1) {
				t = 1;
			}
			// Folds the phase into a triangle so the arc opens fully at t = 0.5 and closes again
			// by t = 1.
			if (t <= 0.5) {
				t = 2 * t;
			} else {
				t = 2 * (1 - t);
			}
			
			float sweep = 180 * easeInOut(t);
			
			canvas.drawArc(bound, 180, 180 * easeInOut(t), false, paint);
			canvas.drawCircle(bound.left, bound.centerY(), ringStroke / 2, centerPaint);
			
			// Rotating by the sweep moves the left-end dot to the moving end of the arc.
			canvas.save();
			canvas.rotate(sweep, bound.centerX(), bound.centerY());
			canvas.drawCircle(bound.left, bound.centerY(), ringStroke / 2, centerPaint);
			canvas.restore();
		}
		
	}
}
