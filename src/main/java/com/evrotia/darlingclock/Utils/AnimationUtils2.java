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

	/** Fades view from one alpha to another after delay ms; a view faded in is made VISIBLE first. */
	public static void animateAlpha(View view, float from, float to, long delay) {
		// DEFAULT_DURATION is 300 ms.
		animateAlphaWithDuration(view, from, to, DEFAULT_DURATION, delay);
	}

	public static void fadeAlpha(View view, float from, float to, long delay) {
		animateAlpha(view, from, to, delay);
	}

	public static void animateAlphaWithDuration(View view, float from, float to, long duration, long delay) {
		if (view == null) {
			return;
		}
		// Only a fade-in resets alpha and shows the view first, so a GONE view is seen from its
		// first frame. A fade-out leaves visibility as it is, so the view stays VISIBLE at alpha
		// to.
		if (to > from) {
			view.setAlpha(from);
			view.setVisibility(View.VISIBLE);
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
		animator.setDuration(duration);
		animator.setStartDelay(delay);
		// Animators already running on the view are not cancelled; overlapping fades each run to
		// their own end.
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
		// Unlike animateAlphaWithDuration, the view is always made VISIBLE, even when to is below
		// from, and there is no start delay.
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
		// Through fadeView the view is GONE when the fade ends, whatever from and to are.
		fadeView(view, from, to, View.GONE, duration, 0);
	}

	public static void animateShow(View view) {
		fadeIn(view, 0f, 1f);
	}

	public static void animateHide(View view) {
		fadeOut(view, 1f, 0f);
	}

	/** Makes view visible and fades it in over duration ms, after delay ms. */
	public static void showView(View view, long duration, long delay) {
		animateAlphaWithDuration(view, 0f, 1f, duration, delay);
	}

	/** Fades view out over duration ms, after delay ms, then hides it (GONE). */
	public static void hideView(View view, long duration, long delay) {
		if (view != null) {
			// Starts from the current alpha, so hiding a half-faded view does not jump back to 1.
			fadeView(view, view.getAlpha(), 0f, View.GONE, duration, delay);
		}
	}

	/** Fades view and gives it visibility when the fade ends; a view faded in is made VISIBLE first. */
	public static void fadeView(View view, float from, float to, int visibility) {
		fadeView(view, from, to, visibility, DEFAULT_DURATION, 0);
	}

	private static void fadeView(final View view, float from, float to, final int visibility, long duration,
			long delay) {
		if (view == null) {
			return;
		}
		// A fade-in shows the view before it starts. For a fade-out, visibility changes only once
		// the fade ends.
		if (to > from) {
			view.setAlpha(from);
			view.setVisibility(View.VISIBLE);
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
		animator.setDuration(duration);
		animator.setStartDelay(delay);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// onAnimationEnd also runs when the animation is cancelled, so a cancelled fade
				// still applies visibility.
				view.setVisibility(visibility);
			}
		});
		animator.start();
	}

	/** Scales view on both axes; a view that grows is shown and brought to full alpha with it. */
	public static void animateScale(View view, float from, float to) {
		animateScale(view, from, to, DEFAULT_DURATION);
	}

	public static void animateScale(View view, float from, float to, long duration) {
		if (view == null) {
			return;
		}
		AnimatorSet set = new AnimatorSet();
		AnimatorSet.Builder builder = set.play(ObjectAnimator.ofFloat(view, "scaleX", from, to))
				.with(ObjectAnimator.ofFloat(view, "scaleY", from, to));
		// A shrinking view keeps its alpha and visibility, so scaling to 0 does not hide it.
		if (to > from) {
			view.setVisibility(View.VISIBLE);
			// A single value animates from the current alpha to 1.
			builder.with(ObjectAnimator.ofFloat(view, "alpha", 1f));
		}
		// The set's duration overrides the duration of each child animator.
		set.setDuration(duration);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.start();
	}

	public static void scale(View view, float from, float to, long duration) {
		animateScale(view, from, to, duration);
	}

	public static void scaleOut(View view, float from, float to) {
		// Passes from and to through unchanged; the view only shrinks when the caller gives to
		// below from.
		animateScale(view, from, to);
	}

	public static void animateScaleOut(View view, float from, float to) {
		animateScale(view, from, to);
	}

	/**
	 * Slides view in: moves it vertically from one translation to another after delay ms, showing it
	 * and bringing it to full alpha on the way.
	 */
	public static void animateTranslationY(View view, float from, float to, long delay) {
		translate(view, from, to, delay, true);
	}

	public static void showWithTranslation(View view, float from, float to, long delay) {
		translate(view, from, to, delay, true);
	}

	public static void slideIn(View view, float from, float to) {
		translate(view, from, to, 0, true);
	}

	public static void slideInY(View view, float from, float to) {
		translate(view, from, to, 0, true);
	}

	public static void translateIn(View view, float from, float to) {
		translate(view, from, to, 0, true);
	}

	/** Slides view out: only moves it, leaving its alpha and visibility as they are. */
	public static void slideOut(View view, float from, float to) {
		// The view stays VISIBLE at its final translation; the caller hides it if needed.
		translate(view, from, to, 0, false);
	}

	public static void translateOut(View view, float from, float to) {
		translate(view, from, to, 0, false);
	}

	private static void translate(View view, float from, float to, long delay, boolean show) {
		if (view == null) {
			return;
		}
		AnimatorSet set = new AnimatorSet();
		AnimatorSet.Builder builder = set.play(ObjectAnimator.ofFloat(view, "translationY", from, to));
		if (show) {
			view.setVisibility(View.VISIBLE);
			// A single value fades from the current alpha to 1, so an already opaque view does not
			// flicker.
			builder.with(ObjectAnimator.ofFloat(view, "alpha", 1f));
		}
		set.setDuration(DEFAULT_DURATION);
		set.setStartDelay(delay);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.start();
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
		// Neither view is checked for null; both must be given.
		AnimatorSet out = new AnimatorSet();
		out.playTogether(ObjectAnimator.ofFloat(from, "scaleX", fromMax, fromMin),
				ObjectAnimator.ofFloat(from, "scaleY", fromMax, fromMin),
				ObjectAnimator.ofFloat(from, "alpha", 1f, 0f));
		out.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Scale and alpha go back to 1 after hiding, so from appears at full size and
				// opacity when next shown.
				from.setVisibility(View.GONE);
				from.setScaleX(1f);
				from.setScaleY(1f);
				from.setAlpha(1f);
			}
		});
		// to must be visible before the set starts, or its growth and fade-in would not be seen.
		to.setVisibility(View.VISIBLE);
		AnimatorSet in = new AnimatorSet();
		in.playTogether(ObjectAnimator.ofFloat(to, "scaleX", toMin, toMax),
				ObjectAnimator.ofFloat(to, "scaleY", toMin, toMax),
				ObjectAnimator.ofFloat(to, "alpha", 0f, 1f));
		AnimatorSet set = new AnimatorSet();
		set.playTogether(out, in);
		// The duration of the outer set also applies to both inner sets and all six animators.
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

	public static ValueAnimator animateValue(float from, float to, long duration,
			ValueAnimator.AnimatorUpdateListener listener) {
		return animateFloat(from, to, duration, listener);
	}

	/** As animateFloat, with a listener for the start and end of the animation. */
	public static ValueAnimator animateValueWithListener(float from, float to, long duration,
			ValueAnimator.AnimatorUpdateListener updateListener, Animator.AnimatorListener listener) {
		ValueAnimator animator = createFloatAnimator(from, to, duration, null, updateListener);
		// The listener is added before start, so it also receives onAnimationStart.
		if (listener != null) {
			animator.addListener(listener);
		}
		animator.start();
		return animator;
	}

	public static ValueAnimator startFloatAnimator(float from, float to, long duration,
			ValueAnimator.AnimatorUpdateListener updateListener, Animator.AnimatorListener listener) {
		return animateValueWithListener(from, to, duration, updateListener, listener);
	}

	public static ValueAnimator createAnimator(float from, float to, long duration,
			TimeInterpolator interpolator, ValueAnimator.AnimatorUpdateListener listener) {
		return createFloatAnimator(from, to, duration, interpolator, listener);
	}

	/** A float animator, not started; interpolator may be null for the default one. */
	public static ValueAnimator createFloatAnimator(float from, float to, long duration,
			TimeInterpolator interpolator, ValueAnimator.AnimatorUpdateListener listener) {
		// With a null interpolator the ValueAnimator keeps its default,
		// AccelerateDecelerateInterpolator.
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
