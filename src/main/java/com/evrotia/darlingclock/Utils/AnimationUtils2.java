package com.evrotia.darlingclock.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Short view animations used across the screens. Every method that takes a view starts its
 * animation at once (after the given delay); the create* methods return an animator the caller
 * starts.
 */
public class AnimationUtils2 {

	/** Duration of the animations whose callers give none. */
	private static final long DEFAULT_DURATION = 300;

	/** Fades view from one alpha to another after delay ms. */
	public static void animateAlpha(View view, float from, float to, long delay) {
		animateAlphaWithDuration(view, from, to, DEFAULT_DURATION, delay);
	}

	public static void animateAlphaWithDuration(View view, float from, float to, long duration, long delay) {
		if (view == null) {
			return;
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
		animator.setDuration(duration);
		animator.setStartDelay(delay);
		animator.start();
	}

	/** Makes view visible and fades it in. */
	public static void fadeIn(View view, float from, float to) {
		fadeIn(view, from, to, DEFAULT_DURATION);
	}

	public static void fadeIn(View view, float from, float to, long duration) {
		if (view == null) {
			return;
		}
		view.setAlpha(from);
		view.setVisibility(View.VISIBLE);
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
		animator.setDuration(duration);
		animator.start();
	}

	/** Fades view out, then hides it (GONE). */
	public static void fadeOut(View view, float from, float to) {
		fadeOut(view, from, to, DEFAULT_DURATION);
	}

	public static void fadeOut(View view, float from, float to, long duration) {
		fadeView(view, from, to, View.GONE, duration);
	}

	/** Fades view and gives it visibility when the fade ends. */
	public static void fadeView(View view, float from, float to, int visibility) {
		fadeView(view, from, to, visibility, DEFAULT_DURATION);
	}

	private static void fadeView(final View view, float from, float to, final int visibility, long duration) {
		if (view == null) {
			return;
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
		animator.setDuration(duration);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(visibility);
			}
		});
		animator.start();
	}

	/** Scales view on both axes. */
	public static void animateScale(View view, float from, float to) {
		animateScale(view, from, to, DEFAULT_DURATION);
	}

	public static void animateScale(View view, float from, float to, long duration) {
		if (view == null) {
			return;
		}
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", from, to),
				ObjectAnimator.ofFloat(view, "scaleY", from, to));
		set.setDuration(duration);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.start();
	}

	/** Moves view vertically from one translation to another after delay ms. */
	public static void animateTranslationY(View view, float from, float to, long delay) {
		if (view == null) {
			return;
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", from, to);
		animator.setDuration(DEFAULT_DURATION);
		animator.setStartDelay(delay);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.start();
	}

	/** Moves view vertically and fades it at the same time. */
	public static void animateTranslateAlpha(View view, float fromY, float toY, float fromAlpha, float toAlpha,
			long duration, long delay) {
		if (view == null) {
			return;
		}
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "translationY", fromY, toY),
				ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha));
		set.setDuration(duration);
		set.setStartDelay(delay);
		set.start();
	}

	/**
	 * Swaps two panels in place: to, the first, is shown and grows (toMin to toMax) while fading in;
	 * from shrinks (fromMax to fromMin) and fades out, then is hidden.
	 */
	public static void switchPanels(View to, final View from, float toMin, float toMax, float fromMin, float fromMax) {
		AnimatorSet out = new AnimatorSet();
		out.playTogether(ObjectAnimator.ofFloat(from, "scaleX", fromMax, fromMin),
				ObjectAnimator.ofFloat(from, "scaleY", fromMax, fromMin),
				ObjectAnimator.ofFloat(from, "alpha", 1f, 0f));
		out.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				from.setVisibility(View.GONE);
				from.setScaleX(1f);
				from.setScaleY(1f);
				from.setAlpha(1f);
			}
		});
		to.setVisibility(View.VISIBLE);
		AnimatorSet in = new AnimatorSet();
		in.playTogether(ObjectAnimator.ofFloat(to, "scaleX", toMin, toMax),
				ObjectAnimator.ofFloat(to, "scaleY", toMin, toMax),
				ObjectAnimator.ofFloat(to, "alpha", 0f, 1f));
		AnimatorSet set = new AnimatorSet();
		set.playTogether(out, in);
		set.setDuration(DEFAULT_DURATION);
		set.start();
	}

	/** Runs a float animation from one value to another, reporting each frame to listener. */
	public static ValueAnimator animateFloat(float from, float to, long duration,
			ValueAnimator.AnimatorUpdateListener listener) {
		ValueAnimator animator = createFloatAnimator(from, to, duration, null, listener);
		animator.start();
		return animator;
	}

	/** As animateFloat, with a listener for the start and end of the animation. */
	public static ValueAnimator animateValueWithListener(float from, float to, long duration,
			ValueAnimator.AnimatorUpdateListener updateListener, Animator.AnimatorListener listener) {
		ValueAnimator animator = createFloatAnimator(from, to, duration, null, updateListener);
		if (listener != null) {
			animator.addListener(listener);
		}
		animator.start();
		return animator;
	}

	/** A float animator, not started; interpolator may be null for the default one. */
	public static ValueAnimator createFloatAnimator(float from, float to, long duration,
			TimeInterpolator interpolator, ValueAnimator.AnimatorUpdateListener listener) {
		return createFloatValuesAnimator(duration, interpolator, listener, from, to);
	}

	/** A float animator through all the given values, not started. */
	public static ValueAnimator createFloatValuesAnimator(long duration, TimeInterpolator interpolator,
			ValueAnimator.AnimatorUpdateListener listener, float... values) {
		ValueAnimator animator = ValueAnimator.ofFloat(values);
		animator.setDuration(duration);
		if (interpolator != null) {
			animator.setInterpolator(interpolator);
		}
		if (listener != null) {
			animator.addUpdateListener(listener);
		}
		return animator;
	}
}
