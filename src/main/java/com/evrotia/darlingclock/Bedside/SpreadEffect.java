package com.evrotia.darlingclock.Bedside;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;

/**
 * 扩散效果：圆环从中心依次向外扩散并逐渐变淡，力度越大扩散越快。
 */
public class SpreadEffect extends SleepEffect {
	private static final float RING_STROKE = DrawUtils.dip2px(2);
	private static final float CENTER_RADIUS = DrawUtils.dip2px(6);

	// Rings alive at the same time, evenly spaced in phase.
	private static final int RING_COUNT = 5;

	private Paint ringPaint;
	private Paint centerPaint;

	private float centerX;
	private float centerY;
	private float maxRadius;

	// Time for one ring to travel from the centre to the edge.
	private long duration = 6000;
	private long startTime = -1;

	public SpreadEffect(View view, int style) {
		super(view, 4, style);

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(RING_STROKE);
		ringPaint.setColor(0xffffffff);

		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(0xffffffff);
		setStyle(style);
	}

	@Override
	public void setStyle(int style) {
		super.setStyle(style);
		// Other style values keep the previous duration, 6000 ms at first.
		switch (getStyle()) {
		case 1:
			duration = 6000;
			break;
		case 2:
			duration = 4500;
			break;
		case 3:
			duration = 3000;
			break;
		default:
			break;
		}
	}

	@Override
	public void onSizeChanged(int w, int h) {
		centerX = w / 2f;
		centerY = h / 2f;
		// Rings spread until they reach the corners, so the whole screen is covered.
		maxRadius = (float) Math.hypot(centerX, centerY);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The clock starts on the first draw, so ring phases count from then.
		if (startTime == -1) {
			startTime = System.currentTimeMillis();
		}
		canvas.drawColor(0xff000000);

		long elapsed = System.currentTimeMillis() - startTime;
		for (int i = 0; i < RING_COUNT; i++) {
			// Each ring starts 1/RING_COUNT of a cycle after the previous one; t is its progress
			// from the centre (0) to the edge (1).
			float t = ((elapsed + duration * i / RING_COUNT) % duration) / (float) duration;
			float radius = t * maxRadius;
			// Fades out as it spreads.
			int alpha = (int) (255 * (1 - t) * (1 - t));
			ringPaint.setAlpha(alpha);
			canvas.drawCircle(centerX, centerY, radius, ringPaint);
		}
		canvas.drawCircle(centerX, centerY, CENTER_RADIUS, centerPaint);

		invalidateIfAnimating();
	}
}
