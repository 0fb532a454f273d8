package com.evrotia.darlingclock.Utils.bitmap;

import android.graphics.Bitmap;

/** Turns a loaded bitmap into the one that is shown (e.g. rounds or scales it). */
public interface BitmapTransform {
	/**
	 * The returned bitmap is what is shown; source is the loaded image.
	 */
	Bitmap transform(Bitmap source);
}
