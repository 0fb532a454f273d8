/*
 * Runs the luxury live wallpaper engine against a fake surface whose canvases all draw onto one
 * 360x640 bitmap and record each drawText string in a shared list, then checks what is drawn on
 * becoming visible, on a minute tick, and after being hidden.
 */
package com.evrotia.darlingclock.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.evrotia.darlingclock.Utils.AlarmUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The app's live wallpaper as the system runs it: the time over the style's picture, drawn again
 * on the system's minute tick while it is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

    @Test
    public void theWallpaperShowsTheTimeOverItsPictureAndAgainOnEachMinuteTick() {
        Context app = RuntimeEnvironment.getApplication();
        // ARGB_8888 keeps full color, so getPixel can be compared with an exact opaque value.
        final Bitmap screen = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        final List<String> texts = new ArrayList<String>();
        // the system's surface: what the engine draws lands on the screen bitmap
        ShadowSurfaceView.FakeSurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // A new canvas for each lock, but all on the same bitmap; the override records the
                // text and still draws it, so both the list and the pixels show every frame.
                return new Canvas(screen) {
                    @Override
                    public void drawText(String text, float x, float y, Paint paint) {
                        texts.add(text);
                        super.drawText(text, x, y, paint);
                    }
                };
            }

            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 360, 640);
            }
        };
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperLuxuryService.class)
                .onCreateEngine();
        engine.onCreate(surface);
        // Formatted from the current time just before the engine, made visible, draws its first
        // frame.
        String shown = AlarmUtils.formatClock(app, Calendar.getInstance());
        engine.onVisibilityChanged(true);
        // Becoming visible drew one frame with a single drawText call, the time.
        assertEquals(Arrays.asList(shown), texts);
        assertEquals(0xFF8D6E63, screen.getPixel(2, 2));

        // the system's minute tick
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The broadcast is only queued; idling the main looper delivers it to the engine.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(shown, AlarmUtils.formatClock(app, Calendar.getInstance())), texts);
        // hidden, it draws no more
        engine.onVisibilityChanged(false);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // Still two entries: the tick after hiding drew nothing.
        assertEquals(2, texts.size());
    }
}
