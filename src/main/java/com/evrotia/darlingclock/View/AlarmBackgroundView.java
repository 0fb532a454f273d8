/*
 * Draws a background drawable scaled to cover the whole view, and can swap it for a new one with a
 * circular reveal that grows from a point at half the screen width and a third of the screen
 * height. The reveal animator rebuilds clipPath on each frame, and onDraw paints the current
 * drawable and then the incoming one clipped to that path. When the animation reaches its end, the
 * incoming drawable becomes the current one.
 */
package com.evrotia.darlingclock.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.View.animation.InterpolatorFactory;

public class AlarmBackgroundView extends View {

    private Drawable currentBackground;
    private Drawable nextBackground;
    private int centerX = DrawUtils.sWidthPixels / 2;
    private int centerY = DrawUtils.sHeightPixels / 3;
    /**
     * Initial clip radius, the screen height; setAlarmbackgroundWithAnim replaces it with the
     * distance to the farthest view corner.
     */
    private float radius = DrawUtils.sHeightPixels;
    private Paint paint = new Paint();
    private Path clipPath;
    private ValueAnimator revealAnimator;

    public AlarmBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        clipPath = new Path();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        // Clipping to a path is not hardware-accelerated before API 18, so older devices draw this
        // view in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setAlarmBackground(Drawable drawable) {
        if (drawable != null) {
            currentBackground = drawable;
            int halfWidth = currentBackground.getIntrinsicWidth() / 2;
            int halfHeight = currentBackground.getIntrinsicHeight() / 2;
            // Bounds centred on the origin let onDraw centre the drawable just by translating to
            // the view centre.
            currentBackground.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
            invalidate();
        }
    }
    public void setAlarmbackgroundWithAnim(final Drawable drawable) {
        if (drawable != null) {
            // Cancelling a running reveal before replacing nextBackground keeps only one animator
            // writing clipPath.
            if (revealAnimator != null) {
                revealAnimator.cancel();
            }
            nextBackground = drawable;

            int sourceWidth = nextBackground.getIntrinsicWidth() / 2;
            int sourceHeight = nextBackground.getIntrinsicHeight() / 2;
            nextBackground.setBounds(-sourceWidth, -sourceHeight, sourceWidth, sourceHeight);
            // Radius is the distance from the reveal centre to the farthest corner, so the full
            // circle covers the view; a 1080 x 1920 view with centre (540, 640) gives maxX 540,
            // maxY 1280 and a radius of about 1389.
            int maxX = Math.max(centerX, getMeasuredWidth() - centerX);
            int maxY = Math.max(centerY, getMeasuredHeight() - centerY);
            radius = (float) Math.sqrt(maxX * maxX + maxY * maxY);
            revealAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    clipPath.reset();
                    clipPath.addCircle(centerX, centerY, radius * fraction, Path.Direction.CW);
                    // Swapping at the end lets the next frame draw the new drawable unclipped as
                    // the current one.
                    if (fraction >= 1f) {
                        currentBackground = nextBackground;
                        nextBackground = null;
                    }
                    invalidate();
                }
            });
            revealAnimator.setDuration(300);
            // The reveal starts 800 ms after the call and runs for 300 ms.
            revealAnimator.setStartDelay(800);
            revealAnimator.setInterpolator(InterpolatorFactory.getInterpolator(5, 1));
            revealAnimator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        if (currentBackground != null) {
            int iHeight = currentBackground.getIntrinsicHeight();
            int iWidth = currentBackground.getIntrinsicWidth();
            int vHeight = getHeight();
            int vWidth = getWidth();
            // Cover scaling: the smaller image-to-view ratio is inverted and 0.01 added, so both
            // sides reach at least the view's size; a 1000 x 1000 image in a 1080 x 1920 view
            // gives ratios 0.93 and 0.52 and a scale of about 1.93, about 1930 pixels square.
            float scaleH = iWidth / (float) vWidth;
            float scaleV = iHeight / (float) vHeight;
            float scale = scaleH < scaleV ? scaleH : scaleV;
             scale = 1.00f / scale + 0.010f;
            canvas.save();
            canvas.translate(vWidth / 2, vHeight / 2);
            canvas.scale(scale, scale, 0, 0);

            currentBackground.draw(canvas);
            canvas.restore();
        }

        if (nextBackground != null) {
            // The outer save holds the clip and the inner save holds the transform; both restores
            // below are needed to undo them.
            canvas.save();
            canvas.clipPath(clipPath);
            int iHeight = nextBackground.getIntrinsicHeight();
            int iWidth = nextBackground.getIntrinsicWidth();
            int vHeight = getHeight();
            int vWidth = getWidth();
            float scaleH = iWidth / (float) vWidth;
            float scaleV = iHeight / (float) vHeight;
            float scale = scaleH < scaleV ? scaleH : scaleV;
             scale = 1.00f / scale + 0.010f;
            canvas.save();
            canvas.translate(vWidth / 2, vHeight / 2);
            canvas.scale(scale, scale, 0, 0);

            nextBackground.draw(canvas);
            canvas.restore();
            canvas.restore();
        }
    }
}
