/*
 * Draws pulsing concentric rings on a black background. On each size change, buildCircles makes
 * rings 2 × dotSize apart, alternating white and black. onDraw draws them from the outermost
 * inwards, so each smaller disc covers the centre of the one before and the colours form bands.
 * Each ring's radius swells and shrinks over a 2-second cycle, with its start offset by up to one
 * second according to its position. onDraw calls invalidate at its end, so the view redraws
 * continuously.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleAnimView extends View {
	private static final float dotSize = DrawUtils.dip2px(4f);
	private Paint circlePaint;
	private Paint strokePaint;
	private List<AnimCircle> circles;
	private long startTime = -1;

	public CircleAnimView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public CircleAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initEasing();
	}

	float elasticProgress;
	float amplitude;
	float elasticPhase;

	private void initEasing() {
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(0xffffffff);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(0xffffffff);

		elasticProgress = Math.max(0, Math.min(1, 1.0f));
		amplitude = Math.max(1, 0.1f * (float) Math.pow(2, 10 * elasticProgress * 0.5));
		elasticPhase = (float) (Math.asin(1f / amplitude) / (float) (Math.PI * 2));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		buildCircles(w, h);
	}

	/**
	 * A w × h of 400 × 600 gives a centre of (200, 300) and a maxRadius of 200. With an 8 px
	 * dotSize the count is 12.5, and the loop runs while i < 12.5, making 13 rings with radii from
	 * 16 to 208.
	 */
	private void buildCircles(int w, int h) {
		circles = new ArrayList<AnimCircle>();
		float centerX = (float) (w / 2);
		float centerY = (float) (h / 2);
		float currentRadius = 0f;
		int maxRadius = (int) Math.min(centerX, centerY);

		float dotCount = maxRadius / (dotSize * 2f);
		for (int i = 0; i < dotCount; i++) {
			currentRadius += 2f * dotSize;
			AnimCircle c = new AnimCircle(centerX, centerY, currentRadius,
					(i % 2 == 0) ? 0xffffffff : 0xff000000);
			circles.add(c);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (startTime == -1) {
			startTime = System.currentTimeMillis();
		}

		super.onDraw(canvas);

		canvas.drawColor(0xff000000);


		long now = System.currentTimeMillis();
		final long animDur = 2000;

		if (circles != null) {
			for (int i = circles.size() - 1; i >= 0; i--) {
				// Runs from about 0 for the innermost ring to about 1 for the outermost. It sets
				// both the start delay and the pulse height.
				float interpolation = (i + 0.01f) / (circles.size() - 1);
				// Inner rings start up to 1000 ms later than outer ones. The time is folded into a
				// 2000 ms cycle, and value is the position in that cycle from 0 to 1. For example,
				// after 1500 ms a ring with interpolation 0.5 is 1000 ms in, so its value is about
				// 0.5. Before its delay has passed the remainder is negative, and draw clamps it
				// to 0.
				long currentTime = now - startTime - (long)(1000 * (1 - interpolation));
				float elapsedTime = (currentTime % animDur + 0.01f);
				float value = elapsedTime / (float)animDur;
				circles.get(i).draw(canvas, circlePaint, value, interpolation);
			}
		}

		invalidate();
	}

	public final float square(float value) {
		return value * value;
	}

	class AnimCircle {

		private float overshoot = 4f;
		private float amplitudeScale = 2.0f;

		private float centerX;
		private float centerY;
		private float maxRadius;
		private int color;
		public AnimCircle(float x, float y, float radius, int color) {
			this.centerX = x;
			this.centerY = y;
			this.maxRadius = radius;
			this.color = color;
		}

		public void draw(Canvas canvas, Paint fillPaint, float value, float interpolation) {
			if (value < 0) {
				value = 0;
			}
			if (value > 1) {
				value = 1;
			}

			// The scale grows as (2v)^4 up to a peak at v = 0.5 and falls back symmetrically, so
			// it is 1 at both v = 0 and v = 1. The peak is amplitudeScale × (interp² × overshoot +
			// 1) + 1: 2 × 5 + 1 = 11 for the outermost ring and about 3 for the innermost.
			float radiusScale;
			if (value <= 1 / 2f) {
				float squared = square(value * 2);
				radiusScale = squared * squared * amplitudeScale * (interpolation * interpolation * overshoot + 1.0f) + 1.0f;
			} else {
				float squared = square((1 - value) * 2);
				radiusScale = squared * squared * amplitudeScale * (interpolation * interpolation * overshoot + 1.0f) + 1.0f;
			}



			// The paint is shared by all rings, so its colour is overwritten with this ring's
			// colour before every draw.
			fillPaint.setColor(color);
			canvas.drawCircle(centerX, centerY, radiusScale * maxRadius, fillPaint);
		}
	}

}
