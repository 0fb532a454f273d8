package com.go.news.ui.refreshlayout;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The header that a RefreshLayout draws in the gap above its pulled child: an arc that grows with
 * the pull and spins while the layout is refreshing.
 */
public class RefreshHeaderDrawable extends Drawable {

    private static final int ARC_COLOR = 0xFFE53935;

    private final RefreshLayout refreshLayout;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float radius;
    private float rotation;

    public RefreshHeaderDrawable(RefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        float density = refreshLayout.getResources().getDisplayMetrics().density;
        // A 10 dp radius is 25 px on a screen of density 2.5.
        radius = 10 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ARC_COLOR);
    }

    @Override
    public void draw(Canvas canvas) {
        float centerX = getBounds().exactCenterX();
        float centerY = getBounds().exactCenterY();
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float sweep;
        if (refreshLayout.isRefreshing()) {
            // Spins a fixed arc; each frame asks for the next one while the refresh lasts.
            rotation = (rotation + 10) % 360;
            sweep = 270;
            // Redraws through the layout's callback. This stops once isRefreshing() is false and
            // the arc follows the pull again.
            invalidateSelf();
        } else {
            // The arc reaches 300 degrees at the header height. A longer pull (share above 1) is
            // capped there.
            sweep = 300 * Math.min(1f, refreshLayout.getPullPercent());
        }
        // The -90 starts the arc at the top, since 0 degrees in drawArc points right.
        canvas.drawArc(arcBounds, rotation - 90, sweep, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
