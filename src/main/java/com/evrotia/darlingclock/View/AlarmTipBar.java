/*
 * Combines three independent offsets (X, XX and Y) into one alpha and vertical shift for the bar
 * and one scale for its first child. Each setter recomputes only its own scale, alpha and
 * translation factors through TiltCalculator.interpolateProgress and then calls applyOffsets.
 * applyOffsets multiplies the three alphas and the three scales and adds the three translations,
 * so any one offset can fade, shrink or move the bar while the others are held.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evrotia.goclockex.R;

public class AlarmTipBar extends RelativeLayout {
	private float mLastOffsetX = -1;
	private float mBackgroundAlphaX = 1.0f;
	private float mChildScaleX = 1.0f;

	private float mLastOffsetXX = -1;
	private float mBackgroundAlphaXX = 1.0f;
	private float mChildScaleXX = 1.0f;

	private float mLastOffsetY = -1;
	private float mBackgroundAlphaY = 1.0f;
	private float mChildScaleY = 1.0f;

	private float mTranslationX = 0.0f;
	private float mTranslationXX = 0.0f;
	private float mTranslationY = 0.0f;

	private boolean mNeedBackgroundAnim = true;

	/**
	 * Pixel height of the title bar, read once in the constructor. Full interpolated progress on
	 * an offset moves the bar by minus this distance.
	 */
	private float mTitleBarHeight;

	public AlarmTipBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTitleBarHeight = context.getResources().getDimensionPixelSize(
				R.dimen.alarm_title_bar_height);
	}

	public void setNeedBackgroundAnim(boolean needBackgroundAnim) {
		mNeedBackgroundAnim = needBackgroundAnim;
	}

	public void setOffestX(float offestX) {
		if (mLastOffsetX == offestX) {
			return;
		}

		// The scale is one minus the progress interpolated over the 0 to 0.5 span, and the alpha
		// is one minus the progress over 0 to 1. When background animation is off, alpha stays at
		// 1. The translation is the 0 to 1 progress times minus the bar height.
		mChildScaleX = TiltCalculator.interpolateProgress(offestX, 0f, 0.5f) * -1 + 1;
		mBackgroundAlphaX = mNeedBackgroundAnim ? TiltCalculator.interpolateProgress(offestX, 0f, 1f) * -1 + 1 : 1f;

		mTranslationX = mTitleBarHeight * (TiltCalculator.interpolateProgress(offestX, 0f, 1f) * -1 + 0f);

		applyOffsets();
	}

	public void setOffestXX(float offestXX) {
		if (mLastOffsetXX == offestXX) {
			return;
		}

		mChildScaleXX = TiltCalculator.interpolateProgress(offestXX, 0f, 0.5f) * -1 + 1;
		mBackgroundAlphaXX = mNeedBackgroundAnim ? TiltCalculator.interpolateProgress(offestXX, 0f, 1f) * -1 + 1 : 1f;

		mTranslationXX = mTitleBarHeight * (TiltCalculator.interpolateProgress(offestXX, 0f, 1f) * -1 + 0f);

		applyOffsets();
	}

	public void setOffestY(float offestY) {
		if (mLastOffsetY == offestY) {
			return;
		}

		mChildScaleY = TiltCalculator.interpolateProgress(offestY, 0f, 0.5f) * -1 + 1;
		mBackgroundAlphaY = mNeedBackgroundAnim ? TiltCalculator.interpolateProgress(offestY, 0f, 1f) * -1 + 1 : 1f;

		mTranslationY = mTitleBarHeight * (TiltCalculator.interpolateProgress(offestY, 0f, 1f) * -1 + 0f);

		applyOffsets();
	}

	/**
	 * Because the factors multiply, an X progress of 0.5 with Y and XX at 0 gives an alpha of 0.5
	 * × 1 × 1 = 0.5. The bar itself gets that alpha with a neutral scale of 1, and the summed
	 * translations.
	 */
	private void applyOffsets() {
		final float alpha = mBackgroundAlphaY * mBackgroundAlphaX * mBackgroundAlphaXX;
		final float scaleX = mChildScaleX * mChildScaleY * mChildScaleXX;

		TiltCalculator.applyAlphaScaleTranslation(alpha, 1f, 0f,
			 mTranslationX + mTranslationY + mTranslationXX, this);

		// Only the first child is scaled, with full alpha and no translation. The guard skips it
		// when the bar has no children.
		if (getChildCount() >= 1) {
			TiltCalculator.applyAlphaScaleTranslation(1f, scaleX, 0f, 0f, getChildAt(0));
		}
	}
}
