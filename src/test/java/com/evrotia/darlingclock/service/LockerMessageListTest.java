package com.evrotia.darlingclock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.darlingclock.View.LockerNotificationView;
import com.evrotia.darlingclock.View.recycler.BaseRecyclerAdapter;
import com.evrotia.darlingclock.View.recycler.touch.SwipeCallback;
import com.evrotia.goclockex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * Locker message list: a notification posted to NLService shows in the locker's message list;
 * swiping it away there has NLService cancel it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockerMessageListTest {

    @Test
    public void postedNotificationIsListedAndSwipingItCancelsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LockerNotificationView list = new LockerNotificationView(host, null);
        host.setContentView(list);
        ServiceController<NLService> controller = Robolectric.buildService(NLService.class).create();
        NLService service = controller.get();

        Notification notification = new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Anna")
                .setContentText("See you at eight")
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE))
                .build();
        StatusBarNotification sbn = new StatusBarNotification("com.example.chat", "com.example.chat", 42, null,
                Process.myUid(), 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis());
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        idle();

        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.locker_notification_recyclerview);
        layout(host.getWindow().getDecorView());
        View row = rowWithText(recycler, "Anna");
        assertNotNull("the notification is listed", row);
        assertNotNull(rowWithText(recycler, "See you at eight"));

        // the swipe as the list's ItemTouchHelper reports it
        RecyclerView.ViewHolder holder = recycler.getChildViewHolder(row);
        SwipeCallback swipe = new SwipeCallback((BaseRecyclerAdapter) recycler.getAdapter());
        swipe.onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_SWIPE);
        swipe.onSwiped(holder, ItemTouchHelper.START);
        idle();

        assertEquals("NLService cancelled it", 0, service.getActiveNotifications().length);
        layout(host.getWindow().getDecorView());
        assertEquals(null, rowWithText(recycler, "Anna"));
        controller.destroy();
    }

    @Test
    public void tickerStandsInForTitleUpdatesReplaceTheirRowAndUnopenableOnesAreLeftOut() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LockerNotificationView list = new LockerNotificationView(host, null);
        host.setContentView(list);
        NLService service = Robolectric.buildService(NLService.class).create().get();
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        service.onNotificationPosted(sbn(app, 1, new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setTicker("Ticker only")
                .setContentIntent(open).build()));
        service.onNotificationPosted(sbn(app, 2, new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("Draft").setContentText("old")
                .setContentIntent(open).build()));
        service.onNotificationPosted(sbn(app, 2, new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("Draft").setContentText("new")
                .setContentIntent(open).build()));
        service.onNotificationPosted(sbn(app, 3, new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("No way to open").build()));
        idle();

        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.locker_notification_recyclerview);
        layout(host.getWindow().getDecorView());
        assertNotNull("the ticker is the title", rowWithText(recycler, "Ticker only"));
        assertNotNull(rowWithText(recycler, "new"));
        assertEquals("an update replaces its row", null, rowWithText(recycler, "old"));
        assertEquals("no content intent, not listed", null, rowWithText(recycler, "No way to open"));
    }

    private static StatusBarNotification sbn(Application app, int id, Notification notification) {
        return new StatusBarNotification("com.example.chat", "com.example.chat", id, null,
                Process.myUid(), 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis());
    }

    private static View rowWithText(RecyclerView recycler, String text) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (hasText(recycler.getChildAt(i), text)) {
                return recycler.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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
