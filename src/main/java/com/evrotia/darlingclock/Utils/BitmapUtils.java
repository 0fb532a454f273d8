package com.evrotia.darlingclock.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.evrotia.darlingclock.DarlingAlarmApp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: decoding, scaling, rotating, rounding and blurring.
 */
public class BitmapUtils {

	/** Blur radius in pixels of the bitmap blur works on. */
	private static final int BLUR_RADIUS = 8;

	/**
	 * Decodes the image behind uri (content:, file: or android.resource:), sampled down so that
	 * it is at most about twice the screen size.
	 */
	public static Bitmap decodeUri(Uri uri) throws IOException {
		Context context = DarlingAlarmApp.getInstance();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels. It consumes the
		// stream, which is therefore opened again for the real decode.
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new FileNotFoundException(String.valueOf(uri));
		}
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For a 1080x1920 screen, maxSide = 3840.
		int maxSide = 2 * Math.max(dm.widthPixels, dm.heightPixels);
		int sample = 1;
		// Doubles sample while halving still leaves a side at least maxSide. For 8000x6000 with
		// maxSide 3840: 8000/2 = 4000 >= 3840 gives sample 2, then 8000/4 = 2000 and 6000/4 = 1500
		// stop the loop, so about 4000x3000 is decoded.
		while (options.outWidth / (sample * 2) >= maxSide || options.outHeight / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		// Fresh options so inJustDecodeBounds is off for the second pass.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new FileNotFoundException(String.valueOf(uri));
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) {
				throw new IOException("cannot decode " + uri);
			}
			return bitmap;
		} finally {
			in.close();
		}
	}

	/**
	 * Scales source to fill width x height, cropping the centre of whatever does not fit. The
	 * source itself comes back when it already has that size.
	 */
	public static Bitmap scaleBitmap(Bitmap source, int width, int height, boolean filter) {
		if (source == null || width <= 0 || height <= 0) {
			return source;
		}
		int sw = source.getWidth();
		int sh = source.getHeight();
		if (sw == width && sh == height) {
			return source;
		}
		// The larger ratio makes the scaled source cover the whole target. For 400x200 into
		// 100x100: scale = max(0.25, 0.5) = 0.5, cw = 200, ch = 200, cx = 100, cy = 0, and the
		// crop is scaled by 0.5.
		float scale = Math.max((float) width / sw, (float) height / sh);
		// the part of the source that ends up in the result
		int cw = Math.min(sw, Math.round(width / scale));
		int ch = Math.min(sh, Math.round(height / scale));
		// Splits the cut-off part evenly on both sides, so the centre is kept.
		int cx = (sw - cw) / 2;
		int cy = (sh - ch) / 2;
		Matrix matrix = new Matrix();
		// The factors come from the rounded crop size, so the result is exactly width x height.
		matrix.postScale((float) width / cw, (float) height / ch);
		return Bitmap.createBitmap(source, cx, cy, cw, ch, matrix, filter);
	}

	/** Scales source by a factor on both axes. */
	public static Bitmap scaleBitmap(Bitmap source, float scale, boolean filter) {
		// Zero or negative factors return source unchanged.
		if (source == null || scale <= 0 || scale == 1f) {
			return source;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, filter);
	}

	/** Scales source into a size x size square (centre crop). */
	public static Bitmap scale(Bitmap source, int size) {
		return scaleBitmap(source, size, size, true);
	}

	public static Bitmap rotateBitmap(Bitmap source, float degrees) {
		if (source == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		// For angles that are not multiples of 90 the result grows to the bounding box of the
		// rotated image.
		matrix.postRotate(degrees, source.getWidth() / 2f, source.getHeight() / 2f);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/** source scaled to width x height (centre crop) with corners rounded by radius. */
	public static Bitmap createRoundedBitmap(Bitmap source, int radius, int width, int height) {
		if (source == null) {
			return null;
		}
		// scaled may be source itself; output is always a new bitmap.
		Bitmap scaled = scaleBitmap(source, width, height, true);
		Bitmap output = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader starts at the origin, matching the rectangle drawn at 0,0.
		paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, scaled.getWidth(), scaled.getHeight()), radius, radius, paint);
		return output;
	}

	/** A size x size bitmap holding a filled circle of color. */
	public static Bitmap createRoundBitmap(int size, int color) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return bitmap;
	}

	/** A blurred copy of source (a box blur run three times, close to a Gaussian blur). */
	public static Bitmap blur(Context context, Bitmap source) {
		if (source == null) {
			return null;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		// One ARGB int per pixel, in two arrays; a 1000x1000 source needs about 8 MB for both.
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		for (int pass = 0; pass < 3; pass++) {
			// Rows go into temp and columns back into pixels, so every pass ends with its result
			// in pixels.
			boxBlur(pixels, temp, w, h, BLUR_RADIUS, true);
			boxBlur(temp, pixels, w, h, BLUR_RADIUS, false);
		}
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		output.setPixels(pixels, 0, w, 0, 0, w, h);
		return output;
	}

	/** One pass of a running-sum box blur along rows (horizontal) or columns. */
	private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		// Radius 8 gives a 17-pixel window; every sum is divided by 17.
		int window = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int a = 0, r = 0, g = 0, b = 0;
			// the window starts centred on the first pixel, edges repeat
			for (int i = -radius; i <= radius; i++) {
				int p = in[index(line, clamp(i, length), w, horizontal)];
				// >>> keeps alpha positive; >> would carry the sign bit of opaque pixels.
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				// Each average of 0..255 values stays in 0..255, so the shifted channels never
				// overlap.
				out[index(line, i, w, horizontal)] = ((a / window) << 24) | ((r / window) << 16)
						| ((g / window) << 8) | (b / window);
				// Slides the window one pixel: i - radius leaves and i + radius + 1 enters. Both
				// are clamped, so the edge pixels count several times near the ends.
				int leaving = in[index(line, clamp(i - radius, length), w, horizontal)];
				int entering = in[index(line, clamp(i + radius + 1, length), w, horizontal)];
				a += (entering >>> 24) - (leaving >>> 24);
				r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
				g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
				b += (entering & 0xff) - (leaving & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		// In column mode i walks down the column; line is the x position.
		return horizontal ? line * w + i : i * w + line;
	}
}
