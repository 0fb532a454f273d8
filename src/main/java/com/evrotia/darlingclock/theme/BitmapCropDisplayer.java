/*
 * Crops a loaded bitmap to a band whose top and height are fractions of the bitmap's height and
 * whose width follows the target view's aspect ratio, centred horizontally. The crop is then
 * handed to the rounded-corner displayer. display needs the view's measured size, so when the view
 * has not been laid out yet it waits in a pre-draw listener and crops once a non-zero size
 * appears.
 */
package com.evrotia.darlingclock.theme;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 图片裁剪,高度按比例裁剪，宽度随高度同比例裁剪
 *
 */
public class BitmapCropDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {

    private float topRatio;//裁剪的top坐标按比例设置
    private float heightRatio;//裁剪的高度按比例设置
    public BitmapCropDisplayer(float topRatio,float heightRatio, int roundPixel) {
        super(roundPixel);
        this.topRatio = topRatio;
        this.heightRatio = heightRatio;
    }

    @Override
    public void display(final Bitmap bitmap, final ImageAware imageAware, final LoadedFrom loadedFrom) {
        final View view = imageAware.getWrappedView();
        int w = view.getWidth();
        int h = view.getHeight();
        // A zero size means the view is not measured yet. The listener returns true so drawing
        // continues, and it removes itself after the first crop so it runs only once.
        if (w == 0 || h == 0) {
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    if (width > 0 && height > 0) {
                        cropBitmap(width, height, bitmap, imageAware, loadedFrom);
                        ViewTreeObserver observer = view.getViewTreeObserver();
                        if (observer.isAlive()) {
                            observer.removeOnPreDrawListener(this);
                        }
                    }
                    return true;
                }
            });

            return;
        }
        cropBitmap(w, h, bitmap, imageAware, loadedFrom);
    }

    private void cropBitmap(int viewWidth,int viewHeight, Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int left = 0,right,top,bottom;
        int width = bitmapWidth;
        int height;
        // Example: a 1000x2000 bitmap with topRatio 0.1 and heightRatio 0.5 in a 300x600 view
        // (ratio 0.5) gives top 200, height 1000, width min(1000, 500) = 500 and left 250.
        float viewRatio = viewWidth*1.0f/viewHeight;//宽高比
        top =(int)(bitmapHeight*topRatio);
        height = (int) (bitmapHeight*heightRatio);
        width = Math.min(bitmapWidth, (int)(viewRatio*height));
        left = ( bitmapWidth - width)/2;
        bottom = top + height;
        right = left + width;

        Bitmap cropbmp = null;
        // A region past the bitmap's edges makes createBitmap throw; the throwable is swallowed
        // and nothing is displayed.
        try {
            cropbmp = Bitmap.createBitmap(bitmap, left, top, right - left,
                    bottom - top);
        } catch (Throwable t) {

        }
        if (cropbmp != null) {
            super.display(cropbmp, imageAware, loadedFrom);
        }
    }
}
