/*
 * Robolectric tests that drive the main screen as a user would, by tapping, dragging and typing,
 * then check what was stored and scheduled. start() builds AlarmMainActivity and keeps its
 * controller, which tearDown destroys. setUp reads the singleton alarm cache again and resets
 * ClickGuard, because both outlive a test. layout measures the window at 1080 by 1920, so taps,
 * drags and position reads see real sizes; it is called again after each change that adds views.
 * Storage is read through AlarmRepository, and scheduled alarms through ShadowAlarmManager,
 * filtered by instancesSet to alarm-instance intents.
 */
package com.evrotia.darlingclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AlarmRepository;
import com.evrotia.darlingclock.Manager.AlarmStateManager;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.ClickGuard;
import com.evrotia.darlingclock.View.AlarmMainView;
import com.evrotia.darlingclock.View.CircleBgImageView;
import com.evrotia.darlingclock.View.edit.EditCalendarTitleSelectorView;
import com.evrotia.darlingclock.View.edit.EditCustomRemarkView;
import com.evrotia.darlingclock.View.edit.EditDeleteView;
import com.evrotia.darlingclock.View.edit.EditHealthyListView;
import com.evrotia.darlingclock.View.edit.EditReminderSnoozeView;
import com.evrotia.darlingclock.View.edit.EditRingTitletoneView;
import com.evrotia.darlingclock.View.edit.EditTimeTitleSelectorView;
import com.evrotia.darlingclock.View.numberpicker.CustomNumberPicker;
import com.evrotia.darlingclock.activity.fragment.AlarmEditListStyleFragment;
import com.evrotia.darlingclock.adapter.RingtoneItem;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.goclockex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The main screen's alarm jobs: add an alarm through the editor, see it listed (with AM/PM) and
 * stored, open it again; choose its ringtone and name it; switch it off from the list; delete it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenAlarmTest {

    /**
     * Set only by start(); it stays null in a test that never starts the activity, which tearDown
     * checks.
     */
    private ActivityController<AlarmMainActivity> controller;

    @Before
    public void setUp() {
        // Singletons outlive a test in the same sandbox: the cache is read again as at app start.
        ClickGuard.getInstance().reset();
        AlarmCache.getInstance().reload(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void addsAnAlarmThroughTheEditorAndListsIt() throws Exception {
        // a user whose clock shows 12-hour times
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setHourFormat24(false);
        AlarmMainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        // The add page with the alarm-type tiles sits under the discover tab.
        Tap.on(findByText(root, activity.getString(R.string.tab_title_discover)));
        idle(500);
        // The add page's tiles carry their alarm type.
        layout(root);
        // findViewWithTag matches with equals, so the tile tagged with the CUSTOM type is found.
        Tap.on(root.findViewWithTag(AlarmType.CUSTOM));
        idle(1000);
        AlarmEditListStyleFragment editor = (AlarmEditListStyleFragment)
                activity.getSupportFragmentManager().findFragmentByTag("edit");
        assertNotNull(editor);
        assertTrue(editor.isVisible());

        // The time row opens the wheels; the minute wheel is turned two rows back (the preset is
        // 20 minutes ahead, so the time stays ahead whether or not the wheel wraps), then OK.
        View editorRoot = editor.getView();
        layout(root);
        // the header shows the type's colour
        assertEquals(1f, editorRoot.findViewById(R.id.title_bar_background).getAlpha(), 0f);
        Tap.on(first(editorRoot, EditTimeTitleSelectorView.class).findViewById(R.id.edit_base_title_layout));
        idle(500);
        View dialogRoot = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        CustomNumberPicker minutes = (CustomNumberPicker) dialogRoot.findViewById(R.id.edit_time_minute_selector);
        int minuteBefore = minutes.getValue();
        // A downward drag of two thirds of the wheel's height is expected to turn the minute wheel
        // back two rows.
        drag(minutes, 2 * minutes.getHeight() / 3f);
        idle(1000);
        // Going back two minutes, wrapped into 0 to 59 without a negative value: 5 gives 63 % 60 =
        // 3, and 1 gives 59.
        int minute = (minuteBefore + 58) % 60;
        assertEquals(minute, minutes.getValue());
        Tap.on(findByText(dialogRoot, activity.getString(R.string.dialog_timer_ok)));
        idle(500);
        // The editor keeps the alarms it edits in its alarms list; the dialog's OK must have
        // written the minute there.
        assertEquals(minute, editor.alarms.get(0).alarmBean.getMinute());
        int hour = editor.alarms.get(0).alarmBean.getHourOfDay();

        layout(root);
        Tap.on(editorRoot.findViewById(R.id.edit_comfirm_layout));
        idle(1000);
        assertFalse(editor.isVisible());

        // Read from storage, not the cache: the confirmed alarm must be the only group saved,
        // enabled, with the chosen time.
        List<AlarmGroupBean> stored = AlarmRepository.getInstance().loadAllAlarms(activity, false);
        assertEquals(1, stored.size());
        AlarmBean2 bean = stored.get(0).getAlarms().get(0).alarmBean;
        assertEquals(hour, bean.getHourOfDay());
        assertEquals(minute, bean.getMinute());
        assertTrue(bean.isEnable());
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm-instance intent must be scheduled for the new enabled alarm.
        assertEquals(1, instancesSet(alarmManager).size());

        AlarmMainView mainPage = (AlarmMainView) first(root, AlarmMainView.class);
        RecyclerView list = (RecyclerView) mainPage.findViewById(R.id.alarm_main_list);
        layout(root);
        // The row is found from its short time; the long form, with AM/PM in 12-hour mode, must be
        // in that same row.
        View row = list.findContainingItemView(findByText(list, bean.formatShortTime(activity)));
        assertNotNull(findByText(row, bean.formatLongTime(activity)));

        // opened again, the editor shows its page, down to the circle of its title bar
        Tap.on(row);
        idle(1000);
        assertTrue(editor.isVisible());
        float alpha = 1f;
        // Walks from the circle up to the window root and keeps the smallest alpha, so a faded
        // parent also fails the check.
        for (View v = editor.getView().findViewById(R.id.title_bar_circle_background); v != root;
                v = (View) v.getParent()) {
            alpha = Math.min(alpha, v.getAlpha());
        }
        assertEquals(1f, alpha, 0f);
    }

    @Test
    public void choosesARingtoneThroughTheEditorsRingtoneRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmCache.getInstance().addGroup(AlarmBean2.createAlarmGroup(app, AlarmType.CUSTOM), app);
        AlarmMainActivity activity = start();
        Tap.on(listedRow(activity));
        idle(500);
        View editorRoot = activity.getSupportFragmentManager().findFragmentByTag("edit").getView();
        View ringtoneRow = first(editorRoot, EditRingTitletoneView.class);
        layout(activity.getWindow().getDecorView());
        Tap.on(ringtoneRow.findViewById(R.id.edit_base_title_layout));
        idle(500);
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("ringtone");
        assertTrue(page.isVisible());

        // the first listed ringtone that is not the alarm's
        layout(activity.getWindow().getDecorView());
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.edit_ringtone_recyclerView);
        RingtoneItem picked = null;
        // Stops at the first row tagged with a ringtone that has a Uri and whose selected mark is
        // not shown, and taps it.
        for (int i = 0; i < list.getChildCount() && picked == null; i++) {
            View child = list.getChildAt(i);
            if (child.getTag() instanceof RingtoneItem && ((RingtoneItem) child.getTag()).getUri() != null
                    && !child.findViewById(R.id.edit_ringtone_list_item_selected).isShown()) {
                picked = (RingtoneItem) child.getTag();
                Tap.on(child);
            }
        }
        assertNotNull(picked);
        // The first ImageButton in the toolbar is taken as the page's back arrow.
        Tap.on(first(page.getView().findViewById(R.id.toolbar), ImageButton.class));
        idle(500);
        assertFalse(page.isVisible());
        assertNotNull(findByText(ringtoneRow, picked.getTitle()));
        // the user names the alarm; the name stays readable while typed
        EditText name = (EditText) first(editorRoot, EditCustomRemarkView.class).findViewById(R.id.edit_base_title);
        name.requestFocus();
        // The text is set directly, not typed; Tap.seen then checks the field as laid out.
        name.setText("Gym");
        layout(activity.getWindow().getDecorView());
        assertEquals("Gym", ((TextView) Tap.seen(name)).getText().toString());

        // the editor's back arrow asks to save the change; the user saves
        Tap.on(editorRoot.findViewById(R.id.button_goback));
        idle(500);
        Tap.on(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warning_ok));
        idle(1000);
        AlarmBean2 saved = AlarmRepository.getInstance().loadAllAlarms(app, false).get(0).getAlarms().get(0).alarmBean;
        // Both the picked ringtone's Uri and the typed name must reach storage.
        assertEquals(picked.getUri(), saved.getRingtone());
        assertEquals("Gym", saved.getLabel());
    }

    @Test
    public void setsAWakeUpAlarmsSnoozeInTheEditorAndReadsTheWholeValue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmCache.getInstance().addGroup(AlarmBean2.createAlarmGroup(app, AlarmType.WAKEUP), app);
        AlarmMainActivity activity = start();
        Tap.on(listedRow(activity));
        idle(500);
        View root = activity.getWindow().getDecorView();
        AlarmEditListStyleFragment editor = (AlarmEditListStyleFragment)
                activity.getSupportFragmentManager().findFragmentByTag("edit");
        View snoozeRow = first(editor.getView(), EditReminderSnoozeView.class);
        layout(root);
        Tap.on(snoozeRow.findViewById(R.id.edit_base_title_layout));
        idle(500);
        // The option at index 1 is the one the test names ten minutes; it is found by its text in
        // the dialog.
        String tenMinutes = AlarmEditListStyleFragment.snoozeIntervalOptions.get(1);
        Tap.on(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tenMinutes));
        idle(500);
        layout(root);
        TextView value = (TextView) Tap.seen(findByText(snoozeRow, tenMinutes));
        // No ellipsis on the first line means the whole value fits.
        assertEquals(0, value.getLayout().getEllipsisCount(0));
        // For this option the bean is expected to hold the value 1.
        assertEquals(1, editor.alarms.get(0).alarmBean.getSnoozeMinutes());
    }

    @Test
    public void aDrinkWaterEditorTitlesItsRowOfTimes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmCache.getInstance().addGroup(AlarmBean2.createAlarmGroup(app, AlarmType.DRINK), app);
        AlarmMainActivity activity = start();
        Tap.on(listedRow(activity));
        idle(500);
        View times = first(activity.getSupportFragmentManager().findFragmentByTag("edit").getView(),
                EditHealthyListView.class);
        layout(activity.getWindow().getDecorView());
        TextView title = (TextView) Tap.seen(times.findViewById(R.id.edit_base_title_txt));
        assertEquals(activity.getString(R.string.edit_healthy_times_title), title.getText().toString());
    }

    @Test
    public void switchesAnAlarmOffFromTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmCache.getInstance().addGroup(AlarmBean2.createAlarmGroup(app, AlarmType.CUSTOM), app);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Adding an enabled alarm schedules its instance before the screen is opened.
        assertEquals(1, instancesSet(alarmManager).size());
        AlarmMainActivity activity = start();
        ImageView onOff = (ImageView) listedRow(activity).findViewById(R.id.alarm_item_switch);
        // The shadow drawable records which resource it was made from; the switch starts from the
        // on image.
        assertEquals(R.drawable.ic_alarm_btn_on, shadowOf(onOff.getDrawable()).getCreatedFromResId());

        Tap.on(onOff);
        // The switch's change is expected to be saved on the app's task thread, so the test waits
        // for that thread before reading storage.
        drainTaskThread();
        idle(500);
        assertFalse(AlarmRepository.getInstance().loadAllAlarms(app, false).get(0).getAlarms().get(0).alarmBean.isEnable());
        assertTrue(instancesSet(alarmManager).isEmpty());
        // The row is looked up again after the change rather than reusing the view read before it.
        onOff = (ImageView) listedRow(activity).findViewById(R.id.alarm_item_switch);
        assertEquals(R.drawable.ic_alarm_btn_off, shadowOf(onOff.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deletesAnAlarmFromItsEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmCache.getInstance().addGroup(AlarmBean2.createAlarmGroup(app, AlarmType.CUSTOM), app);
        AlarmMainActivity activity = start();
        Tap.on(listedRow(activity));
        idle(500);
        View editorRoot = activity.getSupportFragmentManager().findFragmentByTag("edit").getView();
        layout(activity.getWindow().getDecorView());
        Tap.on(first(editorRoot, EditDeleteView.class).findViewById(R.id.edit_base_title_layout));
        idle(100);
        Tap.on(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warning_ok));
        idle(1000);

        assertTrue(AlarmRepository.getInstance().loadAllAlarms(app, false).isEmpty());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(instancesSet(alarmManager).isEmpty());
        layout(activity.getWindow().getDecorView());
        // No CircleBgImageView in the list means no alarm row; listedRow finds rows by the same
        // icon.
        assertEquals(null, first(activity.getWindow().getDecorView().findViewById(R.id.alarm_main_list),
                CircleBgImageView.class));
    }

    @Test
    public void comingBackAfterAlarmsWereAddedListsEachAlarmInItsOwnRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> times = new ArrayList<String>();
        AlarmMainActivity activity = null;
        // Hours 7 to 9, each with an equal minute, give three distinct times: 7:07, 8:08 and 9:09.
        for (int hour = 7; hour <= 9; hour++) {
            AlarmGroupBean group = AlarmBean2.createAlarmGroup(app, AlarmType.CUSTOM);
            group.getAlarms().get(0).alarmBean.setHourOfDay(hour);
            group.getAlarms().get(0).alarmBean.setMinute(hour);
            times.add(group.getAlarms().get(0).alarmBean.formatShortTime(app));
            AlarmCache.getInstance().addGroup(group, app);
            // the first alarm is there when the app opens, the others are added while it is open
            activity = activity == null ? start() : activity;
        }
        idle(1000);
        // the user leaves the app and comes back to it
        controller.pause().stop().restart().resume();
        idle(1000);
        View root = activity.getWindow().getDecorView();
        layout(root);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.alarm_main_list);
        Set<String> shown = new HashSet<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String time = ((TextView) list.getChildAt(i).findViewById(R.id.alarm_item_time)).getText().toString();
            // Set.add returns false for a time already seen, so a row listed twice fails, as does
            // a time that is not one of the three.
            assertTrue(time + " listed again or not an alarm", times.contains(time) && shown.add(time));
        }
        // The distinct times shown must equal the adapter's item count, so no row is missing or
        // repeated.
        assertEquals(list.getAdapter().getItemCount(), shown.size());
    }

    @Test
    public void movingAnAlarmOnThe31stToFebruaryInTheEditorDatesItOnFebruarysLastDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmGroupBean group = AlarmBean2.createAlarmGroup(app, AlarmType.CUSTOM);
        AlarmBean2 bean = group.getAlarms().get(0).alarmBean;
        Calendar february = Calendar.getInstance();
        // February of next year, so the date lies ahead.
        february.set(february.get(Calendar.YEAR) + 1, Calendar.FEBRUARY, 1);
        bean.setYear(february.get(Calendar.YEAR));
        // Bean months count from 1, so this is January 31.
        bean.setMonth(1);
        bean.setDayOfMonth(31);
        AlarmCache.getInstance().addGroup(group, app);
        AlarmMainActivity activity = start();
        Tap.on(listedRow(activity));
        idle(500);
        View dateRow = first(activity.getSupportFragmentManager().findFragmentByTag("edit").getView(),
                EditCalendarTitleSelectorView.class);
        layout(activity.getWindow().getDecorView());
        Tap.on(dateRow.findViewById(R.id.edit_base_title_layout));
        idle(500);
        View dialogRoot = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // In the date dialog the hour selector holds the months and the minute selector the days.
        CustomNumberPicker months = (CustomNumberPicker) dialogRoot.findViewById(R.id.edit_time_hour_selector);
        CustomNumberPicker days = (CustomNumberPicker) dialogRoot.findViewById(R.id.edit_time_minute_selector);
        // An upward drag of a quarter of the wheel's height moves the month from 1 to 2, as
        // asserted next.
        drag(months, -months.getHeight() / 4f);
        idle(1000);
        assertEquals(2, months.getValue());
        // the wheel of days shortens to February's once the weekday is worked out
        long deadline = System.currentTimeMillis() + 5000;
        // The loop stops once the day wheel leaves 31 or 5 s of real time pass; the date text
        // checked below catches a timeout.
        while (days.getValue() == 31 && System.currentTimeMillis() < deadline) {
            idle(50);
        }
        Tap.on(findByText(dialogRoot, activity.getString(R.string.dialog_timer_ok)));
        idle(500);
        // The expected text is February's last day next year: the 28th, or the 29th in a leap
        // year.
        february.set(Calendar.DAY_OF_MONTH, february.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(DateFormat.getDateInstance().format(february.getTime()),
                ((TextView) dateRow.findViewById(R.id.edit_base_title_txt)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playsTheDoubleTapHintOverTheClockOnlyWithTheSmallTimeClearOfIt() throws Exception {
        // a new install, whose hint has not shown yet (the settings outlive a test in the sandbox)
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setShowDoubleClickAnimator(true);
        AlarmMainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        layout(root);
        TextView hint = (TextView) root.findViewById(R.id.tv_theme_changing_guide);
        assertTrue(hint.isShown());
        View animator = root.findViewById(R.id.double_click_animator);
        // The double-tap animation must paint at least one pixel where it is shown.
        assertTrue(drawsAnything(animator));

        // the small time at the top right, clear of the hint's words
        int[] at = new int[2];
        hint.getLocationInWindow(at);
        // The hint's text ends at its left edge in the window, plus its left padding, plus the
        // right end of its first line; the small time must start beyond that.
        float hintRight = at[0] + hint.getPaddingLeft() + hint.getLayout().getLineRight(0);
        View time = root.findViewById(R.id.bedside_time);
        time.getLocationInWindow(at);
        assertTrue(at[0] > hintRight);
        // The time must end in the right tenth of the window: past 972 of 1080 pixels.
        assertTrue(at[0] + time.getWidth() > root.getWidth() * 9 / 10);

        Tap.on(findByText(root, activity.getString(R.string.calendar)));
        idle(1000);
        // the pager scrolls to the tab as the screen draws
        root.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        assertFalse(drawsAnything(animator));
    }

    @Test
    public void withTheListScrolledUpTheTimeToTheNextAlarmShowsBelowTheTabsAndTheHintLeaves() throws Exception {
        // a new install with six alarms: dragged up, the list pushes the clock and its hint away
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance(app).setShowDoubleClickAnimator(true);
        for (int i = 0; i < 6; i++) {
            AlarmCache.getInstance().addGroup(AlarmBean2.createAlarmGroup(app, AlarmType.CUSTOM), app);
        }
        AlarmMainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        layout(root);
        // A 2500 px upward drag, more than the window's height, scrolls the list as far as its six
        // rows allow.
        drag(root.findViewById(R.id.alarm_main_list), -2500);
        idle(1000);
        layout(root);
        TextView countdown = (TextView) Tap.seen(root.findViewById(R.id.top_nextAlarm_time));
        // Hours, then two-digit minutes and seconds, for example 5:42:07.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("\\d+:\\d\\d:\\d\\d"));
        View tabs = root.findViewById(R.id.title_container);
        assertTrue(top(countdown) >= top(tabs) + tabs.getHeight());
        View hint = root.findViewById(R.id.tv_theme_changing_guide);
        // The hint's bottom edge must not pass the top of the first row, so the list has pushed
        // the hint up out of its way.
        assertTrue(top(hint) + hint.getHeight() <= top(listedRow(activity)));
    }

    /**
     * The view's top in window coordinates, so views under different parents can be compared.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    private static boolean drawsAnything(View view) {
        // Bitmap.createBitmap rejects a width or height of 0, so the view must be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Samples every fourth pixel of every fourth row; any pixel that is not fully transparent
        // black counts as drawn.
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if (bitmap.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** What AlarmManager holds for alarm instances, leaving out the app's other timers. */
    private static List<ShadowAlarmManager.ScheduledAlarm> instancesSet(AlarmManager alarmManager) {
        List<ShadowAlarmManager.ScheduledAlarm> set = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
            // Keeps only the pending intents whose saved intent carries the alarm-state action;
            // other alarms the app schedules are left out.
            if (AlarmStateManager.CHANGE_STATE_ACTION.equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                set.add(scheduled);
            }
        }
        return set;
    }

    private AlarmMainActivity start() {
        // Stores the controller for tearDown and for tests that pause and resume the activity.
        controller = Robolectric.buildActivity(AlarmMainActivity.class).setup();
        idle(500);
        return controller.get();
    }

    /** The first alarm row of the main page's list. */
    private static View listedRow(AlarmMainActivity activity) {
        View root = activity.getWindow().getDecorView();
        layout(root);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.alarm_main_list);
        // The first circle icon marks the first alarm row; the containing item view is the whole
        // row.
        View icon = first(list, CircleBgImageView.class);
        assertNotNull("no alarm row listed", icon);
        return list.findContainingItemView(icon);
    }

    /** A finger drag over the view by dy pixels, slow enough not to fling. */
    private static void drag(View view, float dy) {
        // Three seconds from down to up with a midway move keep the velocity low enough not to
        // fling; a negative dy drags up.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static void layout(View root) {
        // Robolectric does not lay out the window at a real size, so the tests do it at 1080 by
        // 1920 after each change they read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void drainTaskThread() throws InterruptedException {
        // Posts a marker to the app's task thread and waits up to five seconds for it to run; the
        // assertion fails if it does not.
        final CountDownLatch latch = new CountDownLatch(1);
        DarlingAlarmApp.postToTaskThread(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    private static View findByText(View view, String text) {
        // Depth-first; returns the first TextView whose text equals the string, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View first(View view, Class<?> type) {
        // Pre-order: the view itself counts, then its children in order; null when nothing
        // matches.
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
}
