package com.evrotia.darlingclock;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app as Android would, under Robolectric. The Application from the manifest,
 * then the manifest's launcher activity, following each activity it starts; writes a screenshot of
 * the screen it lands on (target/start.png) and prints that screen's visible text. A person's taps
 * can be given as view id names in -Dstart.clicks (comma separated), each tapped when its screen
 * shows it, e.g. -Dstart.clicks=permission_agree.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsOnTheLauncherAndLandsOnAScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        Activity activity = null;
        java.util.LinkedList<String> clicks = new java.util.LinkedList<String>();
        // An unset property gives "", which splits into one empty name that is skipped below.
        for (String name : System.getProperty("start.clicks", "").split(",")) {
            if (name.trim().length() > 0) {
                clicks.add(name.trim());
            }
        }
        // At most five screens are followed, so activities that keep starting each other still end
        // the loop.
        for (int hop = 0; hop < 5; hop++) {
            ComponentName component = intent.resolveActivity(app.getPackageManager());
            // When nothing resolves, the component is null and the test fails here.
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Runs main-thread work that is already due, so an activity started from a posted task
            // is seen below.
            ShadowLooper.idleMainLooper();
            activity = controller.get();
            System.out.println("START: " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
            // Takes the oldest started intent off the queue; only one is followed per hop.
            Intent next = shadowOf(app).getNextStartedActivity();
            // A tap is tried only when the screen started nothing by itself.
            if (next == null && !clicks.isEmpty()) {
                // getIdentifier gives 0 for an unknown name. The name then stays queued for a
                // later screen.
                int id = activity.getResources().getIdentifier(clicks.peek(), "id", app.getPackageName());
                View target = id == 0 ? null : activity.findViewById(id);
                if (target != null) {
                    // A name is used up only once its view is found, so taps happen in the given
                    // order.
                    clicks.poll();
                    System.out.println("TAP: " + activity.getResources().getResourceEntryName(id));
                    Tap.on(target);
                    ShadowLooper.idleMainLooper();
                    next = shadowOf(app).getNextStartedActivity();
                }
            }
            if (next == null) {
                break;
            }
            intent = next;
        }
        assertNotNull(activity);
        View root = activity.getWindow().getDecorView();
        // A fixed 1080x1920 frame, so the screenshot size does not depend on the test display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        endAnimations(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("start.screenshot", "target/start.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("SCREEN: " + activity.getClass().getName() + " -> " + out.getAbsolutePath());
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("TEXT:" + text);
    }

    /**
     * A view Animation (such as the main screen's entrance fade) advances only while the host draws
     * frames, which a drawing into a bitmap does not: each is ended, so the shot shows the screen
     * after it.
     */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void collectText(View view, StringBuilder text) {
        // Only VISIBLE views count; hidden and gone views are skipped together with their
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
