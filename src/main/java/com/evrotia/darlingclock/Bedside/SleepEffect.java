/*
 * Base for the bedside sleep effects: it holds the host view, the effect's type key, its style and
 * an animating flag. Subclasses check that flag at the end of each draw to keep redrawing; start2
 * and stop switch it. nextStyle walks the fixed STYLE_ORDER cycle.
 */
package com.evrotia.darlingclock.Bedside;

import android.graphics.Canvas;
import android.view.View;

public abstract class SleepEffect {
	public static int[] STYLE_ORDER = new int[5];

	private View view;
	private int type;
	private int style = 1;

	static {
		STYLE_ORDER[1] = 1;
		STYLE_ORDER[4] = 2;
		STYLE_ORDER[3] = 3;
		STYLE_ORDER[2] = 4;
		STYLE_ORDER[0] = 5;
	}

	public static int nextStyle(int style) {
		int styleIndex = 0;
		// The cycle runs 5, 1, 4, 3, 2 and back to 5: nextStyle(1) finds index 1 and returns
		// STYLE_ORDER[2] = 4, and a value not in the table leaves index 0 and returns 1.
		for (int i = 0; i < STYLE_ORDER.length; i++) {
			if (STYLE_ORDER[i] == style) {
				styleIndex = i;
				break;
			}
		}
		int nextStyle = 0;
		if (styleIndex != STYLE_ORDER.length - 1) {
			nextStyle = styleIndex + 1;
		}
		return STYLE_ORDER[nextStyle];
	}

	public SleepEffect(View view, int type, int style) {
		this.view = view;
		this.type = type;
		this.style = style;
	}

	public abstract void onDraw(Canvas canvas);

	public abstract void onSizeChanged(int w, int h);

	private boolean animating;

	public void setStyle(int style) {
		this.style = style;
	}

	public int getStyle() {
		return style;
	}

	public int getViewWidth() {
		return view == null ? 0 : view.getWidth();
	}

	public int getViewHeight() {
		return view == null ? 0 : view.getHeight();
	}

	public void invalidateIfAnimating() {
		if (view != null && animating) {
			view.invalidate();
		}
	}

	public void start2() {
		animating = true;
	}

	public void stop() {
		animating = false;
	}

	public int getType() {
		return type;
	}
}
