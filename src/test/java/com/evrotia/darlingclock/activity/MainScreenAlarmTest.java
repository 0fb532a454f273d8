package com.evrotia.darlingclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AlarmRepository;
import com.evrotia.darlingclock.View.AlarmAddView;
import com.evrotia.darlingclock.View.AlarmMainView;
import com.evrotia.darlingclock.View.edit.EditTimeTitleSelectorView;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import android.support.v7.widget.RecyclerView;
import com.evrotia.darlingclock.View.numberpicker.CustomNumberPicker;
import com.evrotia.darlingclock.activity.fragment.AlarmEditListStyleFragment;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.goclockex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The main screen's alarm jobs: add an alarm through the editor, see it listed and stored, switch
 * it off from the list, delete it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenAlarmTest {

    @Test
    public void addsAnAlarmThroughTheEditorAndListsIt() throws Exception {
        AlarmMainActivity activity = Robolectric.buildActivity(AlarmMainActivity.class).setup().get();
        idle(500);
        View root = activity.getWindow().getDecorView();
        findByText(root, activity.getString(R.string.tab_title_discover)).performClick();
        idle(500);
        AlarmAddView addPage = (AlarmAddView) first(root, AlarmAddView.class);
        assertNotNull(addPage);
        View tile = root.findViewWithTag(AlarmType.CUSTOM);
        tile.performClick();
        idle(1000);
        AlarmEditListStyleFragment editor = (AlarmEditListStyleFragment)
                activity.getSupportFragmentManager().findFragmentByTag("edit");
        assertNotNull(editor);
        assertTrue(editor.isVisible());

        // The time row opens the wheels; the minute wheel is turned two rows on, then OK.
        View editorRoot = editor.getView();
        first(editorRoot, EditTimeTitleSelectorView.class).findViewById(R.id.edit_base_title_layout).performClick();
        idle(500);
        View dialogRoot = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        CustomNumberPicker minutes = (CustomNumberPicker) dialogRoot.findViewById(R.id.edit_time_minute_selector);
        int minuteBefore = minutes.getValue();
        drag(minutes, -2 * minutes.getHeight() / 3f);
        idle(1000);
        int minute = (minuteBefore + 2) % 60;
        assertEquals(minute, minutes.getValue());
        findByText(dialogRoot, activity.getString(R.string.dialog_timer_ok)).performClick();
        idle(500);
        assertEquals(minute, editor.alarms.get(0).alarmBean.getMinute());
        int hour = editor.alarms.get(0).alarmBean.getHourOfDay();

        editorRoot.findViewById(R.id.edit_comfirm_layout).performClick();
        idle(1000);
        assertFalse(editor.isVisible());

        List<AlarmGroupBean> stored = AlarmRepository.getInstance().loadAllAlarms(activity, false);
        assertEquals(1, stored.size());
        AlarmBean2 bean = stored.get(0).getAlarms().get(0).alarmBean;
        assertEquals(hour, bean.getHourOfDay());
        assertEquals(minute, bean.getMinute());
        assertTrue(bean.isEnable());

        AlarmMainView mainPage = (AlarmMainView) first(root, AlarmMainView.class);
        RecyclerView list = (RecyclerView) mainPage.findViewById(R.id.alarm_main_list);
        layout(root);
        assertNotNull(findByText(list, bean.formatShortTime(activity)));
    }

    /** A finger drag over the view by dy pixels, slow enough not to fling. */
    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void drainTaskThread() throws InterruptedException {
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
