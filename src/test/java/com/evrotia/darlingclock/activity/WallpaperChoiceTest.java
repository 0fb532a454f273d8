package com.evrotia.darlingclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.goclockex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Wallpaper setting: an image picked from the gallery becomes the custom wallpaper; applying it to
 * the inner pages and the lock screen stores it, and the app's settings follow.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperChoiceTest {

    @Test
    public void pickedImageIsStoredAndBecomesTheWallpaperSetting() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WallPaperSettingActivity activity = Robolectric.buildActivity(WallPaperSettingActivity.class).setup().get();
        layout(activity.getWindow().getDecorView());
        RecyclerView list = (RecyclerView) first(activity.getWindow().getDecorView(), RecyclerView.class);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File image = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(image);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();

        activity.findViewById(R.id.wallpaper_done).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        textView(dialog.getWindow().getDecorView(), activity.getString(R.string.inner_and_lock)).performClick();
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(uri.toString(), AppSettings.getInstance(activity).getTheme());
        assertEquals(uri.toString(), PrefsUtil.getPreferences("settings").getString("theme", null));
        assertEquals(uri.toString(), PrefsUtil.getPreferences("settings").getString("lock_wallpaper", null));
        assertTrue("the cropped copy is saved", new File(FileUtils.BASE_PATH + "custom_wallpaper").exists());
    }

    private static View textView(View view, String text) {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
