/*
 * Registers a launchable activity with the package manager and opens the main screen's editor for
 * a new open-app alarm. It finds the app row by a depth-first view search and taps it, then builds
 * the picker from the intent the row started. After waiting for the picker's list and laying out
 * its window, it picks the registered app and confirms. The alarm's profile and the row's title
 * must then show that app, and confirming a second picker with nothing chosen must clear both. A
 * second test calls AppsLoader directly and checks that a package in the app's theme namespace is
 * left out while another launchable app is offered.
 */
package com.evrotia.darlingclock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.darlingclock.Manager.AppsLoader;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.View.edit.EditStartAPPView;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.goclockex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Open-app alarm: the editor's app row opens the app picker, which lists the launchable apps; the
 * chosen app comes back to the editor row and into the alarm's profile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenAppChoiceTest {

    @Test
    public void chosenLaunchableAppReachesTheEditorRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        // Registering the activity alone is not enough: the MAIN action with the LAUNCHER category
        // is what makes it a launchable app for the picker.
        packages.addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(notes, launcher);

        AlarmMainActivity main = Robolectric.buildActivity(AlarmMainActivity.class).setup().get();
        idle(500);
        AlarmGroupBean group = AlarmBean2.createAlarmGroup(app, AlarmType.OPEN_APP);
        // The editor is shown as a fragment tagged "edit", which the lookup below relies on.
        main.showEditPage(true, group, 12, "");
        idle(500);
        View editorRoot = main.getSupportFragmentManager().findFragmentByTag("edit").getView();
        EditStartAPPView row = (EditStartAPPView) first(editorRoot, EditStartAPPView.class);
        assertNotNull("the open-app editor has an app row", row);
        Tap.on(row.findViewById(R.id.edit_base_title_layout));
        // The row starts the picker through the application, so the intent is read from its
        // started-activity queue, and its target must be ChoiceAppActivity.
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(ChoiceAppActivity.class.getName(), pick.getComponent().getClassName());

        // The picker is built with the intent the row sent, so it gets whatever extras the row put
        // in it.
        ChoiceAppActivity picker = Robolectric.buildActivity(ChoiceAppActivity.class, pick).setup().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.select_app_recycler);
        // AppsLoader queries the package manager on its own thread
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getItemCount() == 0); i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertNotNull("the loader delivered the apps", grid.getAdapter());
        // A RecyclerView creates its child rows only after measure and layout, so the window is
        // laid out at a fixed 1080 by 1920 before the children are read.
        layout(picker.getWindow().getDecorView());
        View notesRow = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            TextView label = (TextView) item.findViewById(R.id.app_name);
            // A label containing either name fragment marks the registered app's row; if several
            // match, the last one wins.
            if (label.getText().toString().contains("notes") || label.getText().toString().contains("Main")) {
                notesRow = item;
            }
        }
        assertNotNull("the registered app is listed", notesRow);
        Tap.on(notesRow);
        Tap.on(picker.findViewById(R.id.btn_ok));
        idle(100);

        // The profile must hold the chosen package and activity class, joined by a colon after the
        // "2##" prefix.
        assertEquals("2##com.example.notes:com.example.notes.Main",
                ((AheadAlarmBean) row.alarms.get(0).alarmBean).getProfile());
        // The row's title must show the same label as the chosen grid item.
        assertEquals(((TextView) notesRow.findViewById(R.id.app_name)).getText().toString(),
                ((TextView) row.findViewById(R.id.edit_base_title_txt)).getText().toString());

        // the picker confirmed with no app chosen clears the choice
        Tap.on(row.findViewById(R.id.edit_base_title_layout));
        // A fresh picker is built from the new intent and confirmed without tapping any app.
        Tap.on(Robolectric.buildActivity(ChoiceAppActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
                .findViewById(R.id.btn_ok));
        idle(100);
        // With nothing chosen, the profile keeps only its prefix and the title falls back to the
        // alarm_selected_app string.
        assertEquals("2##", ((AheadAlarmBean) row.alarms.get(0).alarmBean).getProfile());
        assertEquals(main.getString(R.string.alarm_selected_app),
                ((TextView) row.findViewById(R.id.edit_base_title_txt)).getText().toString());
    }

    @Test
    public void themePackagesAreNotOffered() {
        Application app = RuntimeEnvironment.getApplication();
        // The theme package's name begins with the app's own package followed by ".theme.", the
        // kind of package that must not be offered.
        ComponentName theme = new ComponentName("com.evrotia.darlingclock.theme.blue", "com.evrotia.darlingclock.theme.blue.Main");
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ComponentName component : new ComponentName[] { theme, notes }) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, launcher);
        }
        List<String> offered = new ArrayList<String>();
        // getApps is called on the test thread, without the picker or its waiting loop.
        for (AppInfo info : new AppsLoader(app).getApps()) {
            offered.add(info.packageName);
        }
        assertEquals(true, offered.contains("com.example.notes"));
        assertEquals(false, offered.contains("com.evrotia.darlingclock.theme.blue"));
    }

    /**
     * Depth-first, pre-order search that returns the first view that is an instance of the type,
     * or null when the tree has none.
     */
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

    /**
     * Moves the paused main looper's clock forward by the given time and runs every task due in
     * that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
