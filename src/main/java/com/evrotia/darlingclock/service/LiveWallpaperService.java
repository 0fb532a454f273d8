/*
 * Draws a live wallpaper of a picture stretched over the surface with the current time centred on
 * it in white. Each engine decodes the picture from getBackgroundRes once when it is created, and
 * subclasses override only that method. The engine redraws when the surface changes and on each
 * system minute tick. The tick receiver is registered only while the wallpaper is visible, and the
 * stored visibility flag keeps registering and unregistering paired.
 */
package com.evrotia.darlingclock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.goclockex.R;

import java.util.Calendar;

/**
 * Live wallpaper of the submariner style: the current time over the style's picture (the preview
 * the shop shows for it), drawn again on each minute tick while it is shown.
 * LiveWallpaperDefaultService and LiveWallpaperLuxuryService differ only in the picture.
 */
public class LiveWallpaperService extends WallpaperService {

    /**
     * Read once per engine in onCreate, so a new picture needs a new engine.
     */
    protected int getBackgroundRes() {
        return R.drawable.live_wallpaper_rolax;
    }

    @Override
    public Engine onCreateEngine() {
        return new ClockEngine();
    }

    class ClockEngine extends Engine {
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private SurfaceHolder holder;
        private Bitmap background;
        /**
         * Remembers the last state so the receiver is registered or unregistered only on a real
         * change. Unregistering a receiver that was never registered throws.
         */
        private boolean visible = false;
        private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                draw();
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            holder = surfaceHolder;
            background = BitmapFactory.decodeResource(getResources(), getBackgroundRes());
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setShadowLayer(4, 0, 2, Color.BLACK);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // The system sends the tick each minute; it is only listened to while shown.
            if (visible && !this.visible) {
                registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
                draw();
            } else if (!visible && this.visible) {
                unregisterReceiver(timeTickReceiver);
            }
            this.visible = visible;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
            draw();
        }

        private void draw() {
            // lockCanvas gives null while the surface isn't ready, and the frame is then skipped.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    Rect frame = holder.getSurfaceFrame();
                    // A null source rect stretches the whole bitmap to the frame without keeping
                    // its aspect ratio.
                    canvas.drawBitmap(background, null, frame, null);
                    // Text scales with width: a 1080 px wide surface gets 270 px text.
                    textPaint.setTextSize(frame.width() / 4f);
                    // The y passed is the baseline, so the time sits just above the vertical
                    // centre.
                    canvas.drawText(AlarmUtils.formatClock(LiveWallpaperService.this, Calendar.getInstance()),
                            frame.centerX(), frame.centerY(), textPaint);
                } finally {
                    // Posting in finally keeps the surface from staying locked if drawing throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
