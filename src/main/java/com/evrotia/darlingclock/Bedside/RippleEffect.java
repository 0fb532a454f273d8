/*
 * Draws concentric rings of alternating white and black that swell and shrink one after another,
 * as the type 2 sleep effect. onSizeChanged must run before the first onDraw, because it builds
 * the rings and the clip square. Each onDraw gives every ring a time-shifted progress through one
 * cycle, whose length depends on the style. Bubble turns that progress into a scale, and drawing
 * repeats while the base class reports the effect as animating.
 */
package com.evrotia.darlingclock.Bedside;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;

import java.util.ArrayList;
import java.util.List;

public class RippleEffect extends SleepEffect {
	private static final float RING_SPACING = DrawUtils.dip2px(4);

	private List<Bubble> circles;

	private Paint paint;
	private Rect clipBounds;
	private long startTime = -1;

	float progress;
	float growth;
	float phase;

	public RippleEffect(View view, int style) {
		super(view, 2, style);

		initParams();
	}

	private void initParams() {

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);

		progress = Math.max(0, Math.min(1, 1.0F));

		// With progress clamped to 1, growth is max(1, 0.1 * 2^5) = 3.2 and phase is asin(1/3.2) /
		// 2π.
		growth = Math.max(1, 0.1F * (float) Math.pow(2, 10 * progress * 0.5));

		phase = (float) (Math.asin(1 / growth) / (2 * (float) Math.PI));
	}

	@Override
	public void onSizeChanged(int w, int h) {
		buildCircles(w, h);
	}

	private void buildCircles(int width, int height) {
		circles = new ArrayList<Bubble>();

		int centerX = width / 2;
		int centerY = height / 2;

		int minX = Math.min(centerX, centerY);
		int maxX = Math.max(centerX, centerY);

		int count = 0;
		float bitmapRadius = 0.0f;

		// For example, a 1080x1920 view with RING_SPACING at 8 px gives maxX 960 and 60 rings of
		// radius 16 to 960, with the innermost ring white.
		while (count < maxX / (RING_SPACING * 2.0f)) {

			bitmapRadius += RING_SPACING * 2.0f;

			Bubble circle = new Bubble(centerX, centerY, bitmapRadius, count % 2 == 0 ? Color.WHITE : Color.BLACK);
			circles.add(circle);
			count++;
		}

		// A centred square of side 2*minX, so a 1080x1920 view is clipped to its middle 1080x1080.
		clipBounds = new Rect(centerX - minX, centerY - minX, centerX + minX, centerY + minX);
	}

	private long getDuration() {
		long duration = 4000;
		switch (getStyle()) {
		case 1:
			duration = 4000;
			break;
		case 2:
			duration = 3000;
			break;
		case 3:
			duration = 2000;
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

		canvas.drawColor(Color.BLACK);

		canvas.save();
		canvas.clipRect(clipBounds);

		long time = System.currentTimeMillis();
		long duration = getDuration();

		if (circles != null) {
			int size = circles.size();
			// Drawing starts with the largest ring, so each smaller ring paints over it and bands
			// of alternating colour show.
			for (int i = size - 1; i >= 0; i--) {
				float col = (i + 0.01f) / (size - 1);
				// Outer rings (col near 1) start first, and inner ones lag by up to half a cycle;
				// until that lag has passed, rate_y is negative and clamps to the base size.
				long thenTime = (long) (duration * 0.5f * (1 - col));
				long timeDiff = (time - startTime - thenTime) % duration;
				float rate_y = (timeDiff + 0.01f) / (duration);
				Bubble circle = circles.get(i);
				circle.draw(canvas, paint, rate_y, col);
			}
		}
		canvas.restore();

		invalidateIfAnimating();
	}

	public final float square(float f) {
		return f * f;
	}

	class Bubble {
		private float centerX;
		private float centerY;
		private float overshootTension = 4;
		private float amplitude = 2;
		private float baseRadius;

		private int color;

		public Bubble(float centerX, float centerY, final float radius, int color) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.baseRadius = radius;
			this.color = color;
		}

		public void draw(Canvas canvas, Paint paint, float rate_y, float col) {
			float progress;
			float scale = 1.0f;

			// Clamp the progress to [0, 1]
			progress = rate_y < 0 ? 0 : rate_y;
			progress = progress > 1 ? 1 : progress;

			if (progress <= 0.5) {
				// The peak, at progress 0.5, is 1 + amplitude * (4*col² + 1), which is about 3 for
				// the innermost ring and 11 for the outermost.
				scale = 1 + square(square((progress * 2))) * amplitude * (square(col) * overshootTension + 1);
			} else {
				scale = 1 + square(square(((1 - progress) * 2))) * amplitude * (square(col) * overshootTension + 1);
			}

			paint.setColor(color);

			canvas.drawCircle(centerX, centerY, baseRadius * scale, paint);
		}
	}
}
