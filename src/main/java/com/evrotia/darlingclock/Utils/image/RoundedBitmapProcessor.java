package com.evrotia.darlingclock.Utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Fits a loaded ad image into a width x height box and rounds its corners by radius (0 = square
 * corners). By default the image fills the box and the overflow is cropped from the centre;
 * setMode(MODE_FIT) shows the whole image instead, scaled down to fit. setStyle(STYLE_TOP)
 * rounds only the two top corners, for an image sitting on top of a card.
 */
public class RoundedBitmapProcessor implements BitmapProcessor {

	public static final int MODE_FIT = 1;
	public static final int STYLE_TOP = 2;

	private final int radius;
	private final int width;
	private final int height;
	/**
	 * Both start at 0: fill-and-crop, with all four corners rounded.
	 */
	private int mode;
	private int style;

	public RoundedBitmapProcessor(int radius, int width, int height) {
		this.radius = radius;
		this.width = width;
		this.height = height;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	@Override
	public Bitmap process(Bitmap source) {
		// A box without size leaves the image as it is.
		if (source == null || width <= 0 || height <= 0) {
			return source;
		}
		int sw = source.getWidth();
		int sh = source.getHeight();
		// E.g. source 200x100 into a 100x100 box. Fill scale = max(0.5, 1) = 1, so 50 px are
		// cropped from each side. Fit scale = min(0.5, 1) = 0.5, giving a 100x50 result.
		float scale = mode == MODE_FIT ? Math.min((float) width / sw, (float) height / sh)
				: Math.max((float) width / sw, (float) height / sh);
		// At least 1 px, since a bitmap cannot have a zero side.
		int outW = mode == MODE_FIT ? Math.max(1, Math.round(sw * scale)) : width;
		int outH = mode == MODE_FIT ? Math.max(1, Math.round(sh * scale)) : height;

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// The offset centres the scaled image. In fill mode it is negative, so the overflow is cut
		// evenly from both sides.
		matrix.postTranslate((outW - sw * scale) / 2f, (outH - sh * scale) / 2f);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);

		Bitmap output = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setShader(shader);
		RectF rect = new RectF(0, 0, outW, outH);
		canvas.drawRoundRect(rect, radius, radius, paint);
		if (style == STYLE_TOP && radius > 0) {
			// square off the bottom corners again
			canvas.drawRect(0, outH - radius, outW, outH, paint);
		}
		// source is not recycled; it stays with the caller.
		return output;
	}
}
