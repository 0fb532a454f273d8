package com.evrotia.darlingclock.headsUp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evrotia.darlingclock.Utils.LogUtils2;

/**
 * Shows one heads-up at a time in a window at the top of the screen, over any app. Showing a new
 * one replaces the one on screen. Without permission to draw over other apps, the heads-up is
 * posted as a plain notification under the same id instead.
 */
public class HeadsUpManager {
    /**
     * One instance per process. It holds only the application context, so it keeps no activity
     * alive.
     */
    private static HeadsUpManager instance;

    private final Context context;
    private final WindowManager windowManager;
    private final NotificationManager notificationManager;
    /**
     * All window work runs on the main thread; show and dismiss repost themselves here when called
     * from another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The heads-up on screen. These three are null, null and -1 while none is shown, and are set
     * only after addView succeeds.
     */
    private HeadsUpNotification current;
    private View currentView;
    private int currentId = -1;

    /**
     * Posted by show for the heads-up's duration. dismiss removes it, so a pending timeout never
     * closes a newer heads-up.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private HeadsUpManager(Context context) {
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The first caller's context fixes the application context for the whole process.
     */
    public static synchronized HeadsUpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HeadsUpManager(context);
        }
        return instance;
    }

    /**
     * Shows the heads-up under the given id, for its duration in seconds.
     */
    public void show(final int id, final HeadsUpNotification headsUp) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    show(id, headsUp);
                }
            });
            return;
        }
        // Clears the one on screen and its timeout first, so at most one window exists. This also
        // happens when the new one goes to the notification bar.
        dismiss();
        // Without a content view there is nothing to put in a window.
        if (headsUp.getContentView() == null || !canDrawOverlays()) {
            notificationManager.notify(id, headsUp.getNotification());
            return;
        }
        View view = headsUp.getContentView();
        // A view inflated earlier may still hang in an old parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Replaces any click listener the view had before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentClicked(headsUp);
            }
        });
        try {
            windowManager.addView(view, createLayoutParams());
        } catch (RuntimeException e) {
            // The window was refused, e.g. the permission was withdrawn meanwhile.
            LogUtils2.error("HeadsUpManager", "addView failed", e);
            notificationManager.notify(id, headsUp.getNotification());
            return;
        }
        // Recorded only after the window exists, so dismiss never removes a view that was not
        // added.
        current = headsUp;
        currentView = view;
        currentId = id;
        // A duration of 0 or less leaves it up until dismiss or cancel. For example, 5 posts the
        // timeout 5000 ms later.
        if (headsUp.getDuration() > 0) {
            handler.postDelayed(timeoutTask, headsUp.getDuration() * 1000);
        }
    }

    /**
     * Removes the heads-up on screen, whatever its id.
     */
    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }
        handler.removeCallbacks(timeoutTask);
        if (currentView != null) {
            try {
                windowManager.removeView(currentView);
            } catch (RuntimeException e) {
                LogUtils2.error("HeadsUpManager", "removeView failed", e);
            }
        }
        current = null;
        currentView = null;
        currentId = -1;
    }

    /**
     * Removes the heads-up with this id, from the screen or from the notification bar.
     */
    public void cancel(int id) {
        // The notification-bar copy is always cancelled; the window only when it was shown under
        // this id.
        notificationManager.cancel(id);
        if (currentId == id) {
            dismiss();
        }
    }

    private void onContentClicked(HeadsUpNotification headsUp) {
        PendingIntent intent = headsUp.getContentIntent();
        if (intent != null) {
            try {
                intent.send();
            } catch (PendingIntent.CanceledException e) {
                LogUtils2.error("HeadsUpManager", "content intent cancelled", e);
            }
        }
        // Closes it only while it is still the one on screen, so a tap on a replaced heads-up
        // cannot close its successor.
        if (headsUp.isAutoCancel() && headsUp == current) {
            dismiss();
        }
    }

    private boolean canDrawOverlays() {
        // Before Android 6.0 the overlay permission is granted at install, and there is no runtime
        // check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    @SuppressWarnings("deprecation")
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android 8.0 overlay windows must use TYPE_APPLICATION_OVERLAY; the older type is
        // refused there.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // The window takes no key focus, so the app below keeps its keyboard and back key.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // Lets the transparent parts of the view show the app below.
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        return params;
    }
}
