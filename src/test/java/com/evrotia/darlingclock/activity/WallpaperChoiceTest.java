/*
 * Tests the wallpaper screen with the gallery pick faked. pickAndApply taps the first list item
 * and answers the ACTION_GET_CONTENT request with a file Uri to a PNG written in the cache
 * directory. It then taps Done and the dialog option named by a string resource. The first test
 * checks that the activity finishes, that the theme setting and both stored keys hold the Uri, and
 * that the cropped copy file exists. The second applies a solid red picture to the lock screen
 * only, remakes the ScreenLockManager singleton, turns the locker on and sends a screen-off
 * broadcast. It then checks that the centre pixel of the locker's background is red. setUp and
 * tearDown save and restore the lock wallpaper setting around each test.
 */
package com.evrotia.darlingclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.ScreenLockManager;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.goclockex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Wallpaper setting: an image picked from the gallery becomes the custom wallpaper; applying it to
 * the inner pages and the lock screen stores it, and the app's settings follow; applied to the lock
 * screen only, the locker draws it.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperChoiceTest {

    /**
     * Lock wallpaper setting as read before each test, put back in tearDown.
     */
    private String lockWallpaper;

    @Before
    public void setUp() {
        lockWallpaper = AppSettings.getInstance(RuntimeEnvironment.getApplication()).getLockWallpaper();
    }

    @After
    public void tearDown() {
        // the settings outlive a test in the sandbox: the next locker is the theme's again
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setLockWallpaper(lockWallpaper);
    }

    @Test
    public void pickedImageIsStoredAndBecomesTheWallpaperSetting() throws Exception {
        WallPaperSettingActivity activity = Robolectric.buildActivity(WallPaperSettingActivity.class).setup().get();
        // A small 40×60 bitmap is enough to exercise the whole pick, crop and save path.
        Uri uri = pickAndApply(activity, Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888), R.string.inner_and_lock);

        assertTrue(activity.isFinishing());
        // The in-memory theme must equal the picked Uri's string form.
        assertEquals(uri.toString(), AppSettings.getInstance(activity).getTheme());
        assertEquals(uri.toString(), PrefsUtil.getPreferences("settings").getString("theme", null));
        assertEquals(uri.toString(), PrefsUtil.getPreferences("settings").getString("lock_wallpaper", null));
        // The copy is looked up under FileUtils.BASE_PATH with the name custom_wallpaper.
        assertTrue("the cropped copy is saved", new File(FileUtils.BASE_PATH + "custom_wallpaper").exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureForTheLockScreenOnlyIsDrawnByTheLocker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        // A single solid colour means any pixel the locker draws from this picture is red.
        picture.eraseColor(Color.RED);
        Uri uri = pickAndApply(Robolectric.buildActivity(WallPaperSettingActivity.class).setup().get(), picture,
                R.string.only_for_lock_screen);
        // The lock-only choice must leave the inner pages' theme unchanged.
        assertFalse("not the inner pages'", uri.toString().equals(AppSettings.getInstance(app).getTheme()));

        // the screen goes off with the locker on (the manager is made at app start)
        Field instance = ScreenLockManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ScreenLockManager.getInstance();
        AppSettings.getInstance(app).setScreenLocker(true, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Lets the screen-off receiver run and start the locker activity.
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmLockThemeActivity.class.getName(), started.getComponent().getClassName());
        // AlarmLockThemeActivity is held as an AlarmLockActivity, which the assignment needs to
        // compile.
        AlarmLockActivity locker = Robolectric.buildActivity(AlarmLockThemeActivity.class, started).setup().get();
        View root = locker.findViewById(R.id.lock_root);
        // The cast expects the locker to have set a bitmap background on its root view.
        Bitmap drawn = ((BitmapDrawable) root.getBackground()).getBitmap();
        // Only the centre is sampled, half the drawn bitmap's width and height, whatever size it
        // was scaled to.
        assertEquals(Color.RED, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        // Turns the locker off again so that later tests in the same sandbox do not start with it
        // on.
        AppSettings.getInstance(app).setScreenLocker(false, true);
    }

    /** Picks the picture in the wallpaper screen, then Done and the given choice; its uri. */
    private static Uri pickAndApply(WallPaperSettingActivity activity, Bitmap picture, int choice) throws Exception {
        // Reports external storage as mounted before the screen does any file work.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Lays out the window so the list has a view holder at position 0 to tap.
        layout(activity.getWindow().getDecorView());
        RecyclerView list = (RecyclerView) first(activity.getWindow().getDecorView(), RecyclerView.class);
        Tap.on(list.findViewHolderForAdapterPosition(0).itemView);
        // The pick request is only recorded; its intent is answered below with receiveResult.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File image = new File(activity.getCacheDir(), "photo.png");
        // try-with-resources closes the file before its Uri is handed to the activity.
        try (FileOutputStream out = new FileOutputStream(image)) {
            // PNG is lossless, so the quality value has no effect and the red stays exact.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(image);
        // Delivers RESULT_OK with the file Uri to the activity's result handler, as a gallery
        // would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();

        Tap.on(activity.findViewById(R.id.wallpaper_done));
        idle();
        // The latest dialog is the one Done opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The option is found by the resource's own text, so it still matches if that text
        // changes.
        Tap.on(textView(dialog.getWindow().getDecorView(), activity.getString(choice)));
        idle();
        return uri;
    }

    private static View textView(View view, String text) {
        // Exact match on the text's string form, depth-first; returns the first match, or null
        // when there is none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View first(View view, Class<?> type) {
        // isInstance also matches subclasses; the first match found depth-first is returned, or
        // null when there is none.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void idle() {
        // Every wait in this class runs the main looper 500 ms forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
