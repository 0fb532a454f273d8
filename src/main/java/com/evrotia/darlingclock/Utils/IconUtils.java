package com.evrotia.darlingclock.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * App icons come in many sizes; createIcon draws one at the launcher icon size, so lists of apps
 * show them alike.
 */
public class IconUtils {

	/**
	 * Returns null for a null icon. Returns the icon itself when the size resource is not
	 * positive. Otherwise returns a new drawable; the icon passed in is not replaced.
	 */
	public static Drawable createIcon(Context context, Drawable icon) {
		if (icon == null) {
			return null;
		}
		int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		if (size <= 0) {
			return icon;
		}
		// Icons with no intrinsic size (-1) or square ones fill the whole square.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int width = icon.getIntrinsicWidth();
		int height = icon.getIntrinsicHeight();
		int left = 0;
		int top = 0;
		int right = size;
		int bottom = size;
		// keep the icon's aspect ratio, centred in the square
		if (width > 0 && height > 0 && width != height) {
			if (width > height) {
				// E.g. size 48, icon 100x50: h = 24, top = 12, bottom = 36.
				int h = size * height / width;
				top = (size - h) / 2;
				bottom = top + h;
			} else {
				int w = size * width / height;
				left = (size - w) / 2;
				right = left + w;
			}
		}
		// The icon's own bounds are put back after drawing, so wherever else it is shown keeps its
		// layout.
		android.graphics.Rect old = new android.graphics.Rect(icon.getBounds());
		icon.setBounds(left, top, right, bottom);
		icon.draw(canvas);
		icon.setBounds(old);
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
