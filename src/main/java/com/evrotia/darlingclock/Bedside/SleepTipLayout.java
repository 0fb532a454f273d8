/*
 * Shows the sleep guide, where two tip texts fade in and out in turn over drifting bubbles.
 * Bubbles come from a frame animation that rebuilds itself with new random positions each time it
 * stops, so they keep moving. dispatchDraw paints them under the child views and keeps
 * invalidating while the animation has not ended. onSkipCallback is shared state: the skip link,
 * or the end or cancel of the last tip, runs it only while it is still set and then clears it.
 */
package com.evrotia.darlingclock.Bedside;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.View.animation.AnimFrame;
import com.evrotia.darlingclock.View.animation.BaseAnimation;
import com.evrotia.darlingclock.View.animation.FrameAnimation;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SleepTipLayout extends RelativeLayout {
	private static final float TRANSLATE_OFFSET = DrawUtils.dip2px(4f);

	private TextView tip1View;
	private TextView tip2View;
	private TextView tip3View;
	private TextView skipView;

	private Drawable[] bubbles;
	private BaseAnimation bubbleAnimator;

	private Runnable onSkipCallback;

	public SleepTipLayout(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public SleepTipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initBubbles();
	}

	private void initBubbles() {
		bubbles = new Drawable[4];
		bubbles[0] = getResources().getDrawable(R.drawable.bubble1);
		bubbles[1] = getResources().getDrawable(R.drawable.bubble2);
		bubbles[2] = getResources().getDrawable(R.drawable.bubble3);
		bubbles[3] = getResources().getDrawable(R.drawable.bubble4);
		for (Drawable bubble : bubbles) {
			int half_width = bubble.getIntrinsicWidth() / 2;
			int half_height = bubble.getIntrinsicHeight() / 2;
			// The bounds are centred on (0,0), so a bubble's position is its centre.
			bubble.setBounds(-half_width, -half_height, half_width, half_height);
		}

		// This is built in the constructor, before inflation finishes, so bubbles animate from the
		// first draw.
		bubbleAnimator = createBubbleAnimator();
		bubbleAnimator.restart();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		tip1View = (TextView) findViewById(R.id.tip1);
		tip2View = (TextView) findViewById(R.id.tip2);
		tip3View = (TextView) findViewById(R.id.tip3);

		skipView = (TextView) findViewById(R.id.sleep_tip_skip);
		skipView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsReporter.getInstance(getContext()).uploadEvent("c000_sleep_guide_skip", "", "");
				if (onSkipCallback != null) {
					onSkipCallback.run();
					onSkipCallback = null;
				}
			}
		});
		// setFlags replaces every paint flag and so clears anti-aliasing, which the next line
		// turns back on.
		skipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		skipView.getPaint().setAntiAlias(true);

		LayoutParams params1 = (LayoutParams) tip1View.getLayoutParams();
		// Each tip sits two fifths of the screen height from the top, for example 768 px on a 1920
		// px screen.
		params1.topMargin = DrawUtils.sHeightPixels * 2 / 5;
		LayoutParams params2 = (LayoutParams) tip2View.getLayoutParams();
		params2.topMargin = DrawUtils.sHeightPixels * 2 / 5;
		LayoutParams params3 = (LayoutParams) tip3View.getLayoutParams();
		params3.topMargin = DrawUtils.sHeightPixels * 2 / 5;
	}

	private BaseAnimation createBubbleAnimator() {
		if (bubbles == null || bubbles.length == 0) {
			return null;
		}

		// Frames of the animator being replaced go to obtainFrame as a pool; on the first build
		// there is none, so an empty list is used.
		List<AnimFrame> framePool = null;
		if (bubbleAnimator != null) {
			framePool = bubbleAnimator.getFrames();
		}
		if (framePool == null) {
			framePool = new ArrayList<AnimFrame>();
		}

		Random random = new Random();
		int size = 6;
		List<AnimFrame> frames = new ArrayList<AnimFrame>();
		for (int i = 0; i < size; i++) {
			Drawable bubble = bubbles[random.nextInt(bubbles.length)];

			// x, y in dp
			int radius = DrawUtils.px2dip(bubble.getIntrinsicWidth() * 1.0f / 2);
			int x = DrawUtils.px2dip(random.nextInt(DrawUtils.sWidthPixels));
			int y = DrawUtils.px2dip(random.nextInt(DrawUtils.sHeightPixels));

			// distance_x lies in [-radius, radius) and distance_y is the matching ±sqrt(radius² -
			// distance_x²), so each bubble ends one radius from its start. For example, radius 20
			// and distance_x 12 give distance_y ±16. radius must be at least 1, because
			// Random.nextInt needs a positive bound.
			int distance_x = random.nextInt(radius * 2) - radius;
			int distance_y = (int) ((random.nextInt(2) == 1 ? -1 : 1) * Math.sqrt(Math.abs(radius * radius
					- distance_x * distance_x)));

			long delay = random.nextInt(1500);
			// Each bubble has two 1500 ms legs. The first starts after a random delay under 1500
			// ms and moves half way while alpha goes from 0.5 to 1. The second starts as the first
			// ends and moves the rest while alpha returns to 0.5.
			AnimFrame frame = BaseAnimation.obtainFrame(framePool, i, bubble).setXRange(x, x + distance_x / 2)
					.setYRange(y, y + distance_y / 2).setAlphaRange(0.5f, 1f).setTiming(1500, delay);
			frames.add(frame);
			frame = BaseAnimation.obtainFrame(framePool, i, bubble).setAlphaRange(1f, 0.5f)
					.setYRange(y + distance_y / 2, y + distance_y).setXRange(x + distance_x / 2, x + distance_x)
					.setTiming(1500, 1500 + delay);
			frames.add(frame);
		}

		return new FrameAnimation(getContext(), frames) {
			@Override
			public void stop() {
				// Stopping replaces this animator with a freshly randomised one and restarts it,
				// so the bubbles loop forever.
				super.stop();
				bubbleAnimator = createBubbleAnimator();
				if (bubbleAnimator != null) {
					bubbleAnimator.restart();
					SleepTipLayout.this.invalidate();
				}
			}
		};
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Bubbles are drawn before the children so the tip texts stay on top.
		drawBubbles(canvas);
		super.dispatchDraw(canvas);
	}

	public void showTips(final Runnable callback) {
		onSkipCallback = callback;

		// Tip 1 fades in at 500–1300 ms and out at 2700–3500 ms; tip 2 fades in at 3500–4300 ms
		// and out at 5700–6500 ms, then runs the callback.
		animateTip(tip1View, 500, null);
		animateTip(tip2View, 3500, callback);
	}

	private void animateTip(final View view, long startDelay, final Runnable endCallback) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(800);
		animator.setStartDelay(startDelay);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float progress = (float) animation.getAnimatedValue();
				// The tip rises from TRANSLATE_OFFSET below its place while fading in.
				float translate = TRANSLATE_OFFSET * (1 - progress);
				ViewCompat.setTranslationY(view, translate);
				ViewCompat.setAlpha(view, progress);
			}
		});
		animator.start();

		animator = ValueAnimator.ofFloat(1f, 0f);
		animator.setDuration(800);
		animator.setStartDelay(startDelay + 2200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float progress = (float) animation.getAnimatedValue();
				// The tip keeps rising to TRANSLATE_OFFSET above its place while fading out.
				float translate = -1 * TRANSLATE_OFFSET * (1 - progress);
				ViewCompat.setTranslationY(view, translate);
				ViewCompat.setAlpha(view, progress);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The callback runs only if skip has not already run it, and clearing it makes it
				// run once; cancellation does the same.
				if (endCallback != null && onSkipCallback != null) {
					endCallback.run();
					onSkipCallback = null;
				}

				// The tip is left hidden whether its fade-out ended or was cancelled.
				ViewCompat.setAlpha(view, 0.0f);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				if (endCallback != null && onSkipCallback != null) {
					endCallback.run();
					onSkipCallback = null;
				}

				ViewCompat.setAlpha(view, 0.0f);
			}
		});
		animator.start();
	}

	private void drawBubbles(Canvas canvas) {
		boolean isEnded = true;
		if (bubbleAnimator != null) {
			isEnded = bubbleAnimator.draw(canvas, getWidth(), getHeight());
		}
		// Keep redrawing only while the bubble animation is running
		if (!isEnded) {
			invalidate();
		}
	}
}
