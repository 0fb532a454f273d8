/*
 * Runs one countdown timer on a background thread and keeps a UI Handler and an ongoing
 * notification in step with it. A single shared instance owns the thread, the wake lock, the
 * notification and the "done" dialog. startTimer replaces any live thread, takes a wake lock and
 * stores the starting duration in AppSettings. The thread then takes one second off its
 * hours/minutes/seconds at a time and passes each tick to sendTimeUpdate, which messages the
 * Handler and refreshes the notification text. setPaused, reset and stopPausedTimer change the
 * thread's flags and wake it through its monitor, and the Handler must be set with setHandler
 * before reset is called, since reset posts to it.
 */
package com.evrotia.darlingclock.Manager;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.service.AlarmNotifier;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.darlingclock.service.WakeLockManager;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

import java.util.Calendar;

public class TimerManager {
    /**
     * Created on the first call to getInstance and reused after that.
     */
    private static TimerManager instance = null;
    private TimerThread timerThread = null;
    private Handler handler = null;
    private Dialog dialog = null;
    private android.app.Notification notification = null;
    private NotificationManager notificationManager = null;
    /**
     * True while the notification is shown. The timer thread reads it to choose between one
     * 1-second sleep and 16 ms progress steps.
     */
    private boolean isNotifying = false;
    /**
     * The last hours, minutes and seconds written into the notification. updateNotificationText
     * compares against them to skip notify calls when the visible text would not change.
     */
    private int lastHours = 0;
    private int lastMinutes = 0;
    private int lastSeconds = 0;
    private RemoteViews remoteViews = null;
    /**
     * Held while the timer counts down and released on pause and reset.
     */
    private PowerManager.WakeLock wakeLock = null;

    public static TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    /**
     * Only sets the flag on a paused, unstopped thread, so isRunning reports false from then on.
     * The thread's own loop leaves its wait once its monitor is notified and it sees the flag.
     */
    public void stopPausedTimer() {

        if (timerThread != null) {
            if (!timerThread.isStopped) {
                if (timerThread.isPaused) {
                    timerThread.isStopped = true;
                }
            }
        }
    }

    /**
     * requestStop sets the old thread's stop flag and notifies it, so even a paused old thread
     * leaves its loop before the new one starts.
     */
    public void startTimer(int hours, int minutes, int seconds) {
        if (timerThread != null) {
            if (isRunning()) {
                timerThread.requestStop();
            }
        }

        // The previous lock is released before a new one is made. WakeLock.release throws when the
        // lock is not held, and that exception is ignored here.
        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception e) {
            }
        }

        wakeLock = WakeLockManager.createWakeLock(DarlingAlarmApp.getInstance()
                .getApplicationContext());
        wakeLock.acquire();
        // The TimerThread constructor already writes the duration, start time and remaining
        // milliseconds to AppSettings.
        timerThread = new TimerThread(hours, minutes, seconds, true);
        timerThread.start();
        // For example, 1, 5 and 30 are reported as "01:05:30", and the next event reports the
        // total of 3930 seconds.
        StatisticsReporter.getInstance(
                DarlingAlarmApp.getInstance().getApplicationContext())
                .uploadEvent("timer_set_time",
                        String.format("%02d:%02d:%02d",
                                hours, minutes, seconds), "");
        StatisticsReporter.getInstance(
                DarlingAlarmApp.getInstance().getApplicationContext())
                .uploadEvent("timer_start_cli",
                        String.valueOf(timerThread.getRemainingSeconds()), "");
    }

    /**
     * A paused timer still counts as running, because only the stop flag is checked.
     */
    public boolean isRunning() {
        if (timerThread == null || timerThread.isStopped) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isPaused() {
        if (timerThread != null) {
            return timerThread.isPaused;
        } else {
            return false;
        }
    }

    /**
     * With no thread yet this returns false, so isRunning and isStopped can both be false.
     */
    public boolean isStopped() {

        if (timerThread != null) {
            return timerThread.isStopped;
        } else {
            return false;
        }
    }

    /**
     * Stops the thread, queues the finish message (what 3), hides the notification and releases
     * the wake lock. After 300 ms it sends the stored starting duration back to the Handler so the
     * UI shows the original setting again.
     */
    public void reset() {
        if (timerThread != null) {
            timerThread.requestStop();
            sendFinishMessage();
        }

        cancelNotification();
        try {
            wakeLock.release();
        } catch (Exception e) {
        }

        // Clearing the remembered values means the next notification refresh is not suppressed by
        // old numbers.
        lastHours = 0;
        lastSeconds = 0;
        lastSeconds = 0;

        // This runs on the Handler's thread after the finish message that was queued above. A null
        // Handler here would throw.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int hours = AppSettings
                        .getInstance(
                                DarlingAlarmApp.getInstance()
                                        .getApplicationContext()
                        ).getTimerHour();
                int minutes = AppSettings
                        .getInstance(
                                DarlingAlarmApp.getInstance()
                                        .getApplicationContext()
                        ).getTimerMinute();
                int seconds = AppSettings
                        .getInstance(
                                DarlingAlarmApp.getInstance()
                                        .getApplicationContext()
                        ).getTimerSecond();
                // repeate is 0 here, while the timer thread's ticks use 1, so the receiver can
                // tell a reset display from a countdown tick.
                sendTimeUpdate(hours, minutes, seconds, 0);
                AppSettings.getInstance(
                        DarlingAlarmApp.getInstance().getApplicationContext()
                ).setTimerStartTime(0);
                AppSettings.getInstance(
                        DarlingAlarmApp.getInstance().getApplicationContext()
                ).setTimerLeftTime(0);
            }
        }, 300);
    }

    /**
     * Pausing only sets the flag, so the thread blocks at its next check, within 16 ms or 1 s. It
     * also clears the stored start and left times. Resuming wakes the thread, takes a wake lock
     * again and stores the current wall-clock time together with the remaining milliseconds; for
     * example, 90 s left is stored as 90000.
     */
    public void setPaused(boolean paused) {
        if (timerThread != null) {
            timerThread.setPaused(paused);
            if (paused) {
                if (wakeLock != null) {
                    try {
                        wakeLock.release();
                    } catch (Exception e) {
                    }
                }

                AppSettings.getInstance(
                        DarlingAlarmApp.getInstance().getApplicationContext()
                ).setTimerStartTime(0);
                AppSettings.getInstance(
                        DarlingAlarmApp.getInstance().getApplicationContext()
                ).setTimerLeftTime(0);
            } else {

                // notify may only be called while holding the thread's monitor, otherwise
                // IllegalMonitorStateException is thrown.
                synchronized (timerThread) {

                    timerThread.notify();

                }

                // A fresh lock is made only when one was made before, which is the case after
                // startTimer.
                if (wakeLock != null) {
                    wakeLock = WakeLockManager.createWakeLock(
                            DarlingAlarmApp.getInstance()
                                    .getApplicationContext());
                    wakeLock.acquire();
                }

                AppSettings.getInstance(
                        DarlingAlarmApp.getInstance().getApplicationContext()
                ).setTimerStartTime(Calendar.getInstance().getTimeInMillis());
                AppSettings
                        .getInstance(
                                DarlingAlarmApp.getInstance()
                                        .getApplicationContext()
                        ).setTimerLeftTime(timerThread.getRemainingSeconds() * 1000);
            }
        }
    }

    public long getRemainingSeconds() {
        if (timerThread != null) {
            return timerThread.getRemainingSeconds();
        } else {
            return 0;
        }
    }

    /**
     * The paused state is passed as the start flag, so a paused timer gets a Start button and a
     * running one gets a Pause button. Nothing is posted unless the timer is running.
     */
    public void showNotification() {
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        buildNotification(context, isPaused());
        if (notification != null && isRunning()) {
            isNotifying = true;
            StatisticsReporter.getInstance(context).uploadEvent("f000_notice_show", "",
                    "2");
            // On Android O and later a notification needs its channel to exist before notify.
            NotificationChannelHelper
                    .ensureChannel(notificationManager, "darlingClock_notification_channel_id_timer_task",
                            "timer_task");
            notificationManager
                    .notify(159357,
                            notification);
            flushPendingUpdate();
        }
    }

    /**
     * Zeroing the remembered values before the refresh makes updateNotificationText see a change.
     * For example, 2 hours compared with a remembered 0 forces the detail text to be written.
     */
    private void flushPendingUpdate() {
        int hours = lastHours;
        int minutes = lastMinutes;
        int seconds = lastSeconds;
        lastHours = 0;
        lastMinutes = 0;
        lastSeconds = 0;
        updateNotificationText(hours, minutes, seconds);
    }

    public void cancelNotification() {
        if (notification != null) {
            isNotifying = false;
            // Uses the same id as the notify calls, so it removes that single ongoing
            // notification.
            notificationManager.cancel(159357);
        }
    }

    /**
     * Each of the three broadcast actions has its own request code, so FLAG_UPDATE_CURRENT only
     * updates that action's own PendingIntent.
     */
    private PendingIntent createPauseIntent(Context context) {
        return PendingIntent.getBroadcast(context,
                159358,
                new Intent("timer_brocast_pause_action"),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createStartIntent(Context context) {
        return PendingIntent.getBroadcast(context,
                159360,
                new Intent("timer_brocast_start_action"),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createStopIntent(Context context) {
        return PendingIntent.getBroadcast(context,
                159359,
                new Intent("timer_brocast_stop_action"),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The start flag chooses the button label and broadcast: true gives Start with the start
     * action, false gives Pause with the pause action. The Stop button and swiping the
     * notification away both send the stop broadcast. The body and the icon open the main
     * activity. The result is kept in the notification field for later notify calls.
     */
    public void buildNotification(Context context, boolean start) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.timer_notification_layout);
        remoteViews.setTextViewText(R.id.notification_name,
                context.getResources().getString(R.string.dialog_timer_done_title));
        remoteViews.setImageViewResource(R.id.notification_icon,
                R.drawable.dl_notification_timer);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, "darlingClock_notification_channel_id_timer_task")
                .setSmallIcon(R.drawable.dl_notification_timer)
                .setOngoing(true)
                .setAutoCancel(true);
        if (start) {
            remoteViews.setTextViewText(R.id.timer_start_button, context
                    .getResources().getString(R.string.start));
            remoteViews
                    .setOnClickPendingIntent(R.id.timer_start_button,
                            createStartIntent(context));
        } else {
            remoteViews.setTextViewText(R.id.timer_start_button, context
                    .getResources().getString(R.string.pause));
            remoteViews
                    .setOnClickPendingIntent(R.id.timer_start_button,
                            createPauseIntent(context));
        }

        remoteViews.setOnClickPendingIntent(R.id.timer_stop_button,
                createStopIntent(context));

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                159357,
                AlarmMainActivity.createDefaultIntent(context, ""),
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.timer_body_content,
                contentIntent);
        remoteViews.setOnClickPendingIntent(R.id.notification_icon,
                contentIntent);
        builder.setDeleteIntent(createStopIntent(DarlingAlarmApp.getInstance()
                .getApplicationContext()));
        // Priority, the big content view and the heads-up view are only set on the API levels
        // checked here. Older levels use getNotification.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setCustomBigContentView(remoteViews);
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                builder.setCustomHeadsUpContentView(remoteViews);
            }
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        // The views are set directly on contentView so updateNotificationText can change their
        // text and call notify again.
        notification.contentView = remoteViews;
    }

    /**
     * Sends what 1 with arg1 set to repeate and obj set to "hours;minutes;seconds", for example
     * "0;1;5". Only obj is taken from the local Message. Without a Handler nothing happens,
     * including the notification update. A total of zero hides the notification.
     */
    public void sendTimeUpdate(int hours, int minutes, int seconds, int repeate) {
        if (handler != null) {
            Message message = new Message();
            message.what = 1;
            message.obj = hours + ";" + minutes + ";" + seconds;

            handler.obtainMessage(1,
                    repeate, 0, message.obj).sendToTarget();
            if (isNotifying && notification != null) {
                updateNotificationText(hours, minutes, seconds);
            }
            if (hours + minutes + seconds == 0) {
                cancelNotification();
            }
        }
    }

    /**
     * Describes only the largest non-zero unit and rewrites the notification only when that part
     * of the text changes. Hours use descriptions[1] and minutes use descriptions[2]. Under one
     * minute, descriptions[0] is written only when lastSeconds is 0. For example, 0:01:00 followed
     * by 0:00:59 refreshes once, and 0:00:58 does not. The array needs at least three entries. The
     * return value is empty when nothing changed.
     */
    private String updateNotificationText(int hours, int minutes, int seconds) {
        String hour = String.format("%d ", hours) +
                DarlingAlarmApp.getInstance().getApplicationContext().getResources()
                        .getString(R.string.hours_label_description);
        String minute = String.format("%d ", minutes) +
                DarlingAlarmApp.getInstance().getApplicationContext().getResources()
                        .getString(R.string.minutes_label_description);
        String[] descriptions;
        descriptions = DarlingAlarmApp.getInstance().getApplicationContext().getResources()
                .getStringArray(R.array.timer_notifications);
        String detail = "";
        boolean change = false;
        if (hours != 0) {
            if (lastHours != hours) {
                detail = String.format(descriptions[1], hour);
                change = true;
            }
        } else {
            if (minutes != 0) {
                if (lastMinutes != minutes) {
                    detail = String.format(descriptions[2], "", minute);
                    change = true;
                }
            } else {
                if (seconds != 0) {
                    if (lastSeconds == 0) {
                        detail = String.format(descriptions[0], "");
                        change = true;
                    }
                }
            }
        }

        if (change) {
            LogUtils2.log("MyLog", "刷新Notification");
            notification.contentView.setTextViewText(R.id.notification_detail, detail);
            NotificationChannelHelper
                    .ensureChannel(notificationManager, "darlingClock_notification_channel_id_timer_task",
                            "timer_task");
            notificationManager
                    .notify(159357,
                            notification);
        }

        // The last values are stored every time, whether or not the notification was redrawn.
        lastHours = hours;
        lastMinutes = minutes;
        lastSeconds = seconds;

        return detail;
    }

    /**
     * Sends what 2 with obj "until;total" as doubles, for example "59.984;60.0". The total is the
     * thread's starting number of seconds.
     */
    public void sendProgress(double until, double total) {
        if (handler != null) {
            Message message = new Message();
            message.what = 1;

            message.obj = until + ";" + total;
            handler.obtainMessage(2, message.obj)
                    .sendToTarget();
        }
    }

    /**
     * Sends what 3 with no payload to mark that the timer finished or was reset.
     */
    public void sendFinishMessage() {
        if (handler != null) {
            handler.obtainMessage(3).sendToTarget();
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;

    }

    /**
     * When the dialog closes, by OK or any other way, the dismiss listener stops the ringtone and
     * dismisses the timer alarm. If the activity is finishing, or show throws, the dialog is
     * dropped and AlarmNotifier.onTimerFinished runs about 1 s later on the main thread.
     */
    public void showDoneDialog(final Activity context) {
        WarningDialog.Builder builder = new WarningDialog.Builder(
                context);
        builder.setContent(context.getString(R.string.dialog_timer_done_msg));
        builder.setTitle(context.getString(R.string.dialog_timer_done_title));
        builder.setOkButton(context.getString(R.string.dialog_timer_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AlarmPlayer.getInstance(context).stop();
                AlarmStateManager.dismissAlarm(context, -10L,
                        AlarmType.TIMER.getTypeValue());
            }
        });
        // A touch outside the dialog does not close it, so the ringtone keeps playing until the
        // user presses OK.
        dialog.setCanceledOnTouchOutside(false);
        if (!context.isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog = null;
                        AlarmNotifier.onTimerFinished(DarlingAlarmApp.getInstance()
                                .getApplicationContext());
                    }
                }, 1000);
                // Returning here skips the ringtone and vibration, because the fallback path
                // handles the finished timer.
                return;
            }
            StatisticsReporter.getInstance(context).uploadEvent("timer_end_show", "",
                    "2");

            Uri timerRingtone = AlarmUtils.getDefaultRingtoneUri(
                    context, AlarmType.TIMER.getTypeValue());
            AlarmPlayer.getInstance(context).play(
                    timerRingtone,
                    60000,
                    true,
                    true,
                    null
            );
            if (AppSettings.getInstance(context).isRingVibration()) {
                Vibrator vbtimerRunoutVibrator = (Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE);
                // Following the Vibrator pattern format, this waits 200 ms, vibrates 400 ms,
                // pauses 200 ms and vibrates 400 ms. The -1 stops it from repeating.
                long[] pattern = {200, 400, 200, 400};
                vbtimerRunoutVibrator.vibrate(pattern, -1);
            }
        } else {
            DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog = null;
                    AlarmNotifier.onTimerFinished(DarlingAlarmApp.getInstance()
                            .getApplicationContext());
                }
            }, 1000);
        }
    }

    public long getEndTime() {
        if (timerThread != null) {
            return timerThread.getEndTime();
        } else {
            return 0;
        }
    }

    /**
     * Holds the remaining time as hours, minutes and seconds. The loop in run changes them, while
     * the manager reads and sets the stopped and paused flags from other threads.
     */
    class TimerThread extends Thread {
        private int hours = 0;
        private int minutes = 0;
        private int seconds = 0;
        /**
         * The total seconds at creation. It is sent as the progress total, not as a clock time.
         */
        private long endTime = 0;
        private boolean isStopped = false;
        private boolean isPaused = false;

        public TimerThread(int hours, int minutes, int seconds, boolean start) {
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
            // Computed from the fields assigned just above, before the state is written to
            // AppSettings.
            endTime = getRemainingSeconds();
            saveState();
        }

        public long getEndTime() {
            return endTime;
        }

        /**
         * Stores the starting duration, the wall-clock start in milliseconds and the total in
         * milliseconds; for example, 0:01:30 stores 90000.
         */
        private void saveState() {
            AppSettings.getInstance(
                    DarlingAlarmApp.getInstance().getApplicationContext()
            ).setTimerHour(hours);
            AppSettings.getInstance(
                    DarlingAlarmApp.getInstance().getApplicationContext()
            ).setTimerMinute(minutes);
            AppSettings.getInstance(
                    DarlingAlarmApp.getInstance().getApplicationContext()
            ).setTimerSecond(seconds);

            AppSettings.getInstance(
                    DarlingAlarmApp.getInstance().getApplicationContext()
            ).setTimerStartTime(Calendar.getInstance().getTimeInMillis());
            AppSettings
                    .getInstance(
                            DarlingAlarmApp.getInstance()
                                    .getApplicationContext()
                    ).setTimerLeftTime(getRemainingSeconds() * 1000);
        }

        /**
         * The flag is set before notify, so a thread woken from its pause wait sees it and
         * returns.
         */
        public void requestStop() {
            isStopped = true;
            synchronized (this) {
                this.notify();
            }
        }

        /**
         * No notify happens here. A resume is woken by TimerManager.setPaused.
         */
        public void setPaused(boolean paused) {
            isPaused = paused;
        }

        /**
         * For example, 1 h 2 m 3 s gives 3723.
         */
        public long getRemainingSeconds() {
            return 3600l * hours + 60l * minutes + seconds;
        }

        /**
         * Adds delta to the total and splits the result back into units. For example, 3723 - 1 =
         * 3722 gives 1 h, 2 m and 2 s, and 60 - 1 gives 0 h, 0 m and 59 s.
         */
        public void adjust(int delta) {
            long totalTime = (long) (getRemainingSeconds() + delta * 1000 / 1000f);
            long newHours = totalTime / 3600l;
            long newMinutes = (totalTime - (newHours * 3600l)) / 60l;
            long newSeconds = totalTime - (newHours * 3600l) - (newMinutes * 60l);
            hours = (int) newHours;
            minutes = (int) newMinutes;
            seconds = (int) newSeconds;
        }

        /**
         * Each outer pass covers one second. The inner loop gathers 1000 ms either in one sleep or
         * in 16 ms steps, which takes 63 steps and about 1008 ms. It then takes one second off and
         * sends a tick with repeate 1. The loop ends when stopped or when the time reaches zero,
         * and the final 0;0;0 tick hides the notification.
         */
        @Override
        public void run() {
            while (!isStopped && getRemainingSeconds() > 0) {
                try {
                    // The fractional number of seconds left, counted down within the current
                    // second and used only for progress reports.
                    double now = (double) getRemainingSeconds();
                    int tmp = 0;
                    while (tmp < (1000)) {
                        // While the notification is shown only whole-second ticks are needed;
                        // otherwise progress is reported roughly every frame.
                        if (isNotifying) {
                            Thread.sleep(1000);
                            tmp = tmp + 1000;
                            now = now - 1.000f;

                        } else {
                            Thread.sleep(16);
                            tmp = tmp + 16;
                            now = now - 0.016;
                            sendProgress(now, endTime);
                        }
                        // The loop checks the flags again after each wake-up, so a thread that was
                        // notified but is still paused waits again, and a stop ends the wait.
                        while (isPaused && !isStopped) {
                            try {
                                synchronized (this) {
                                    this.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Returns at once, so a stopped thread sends no final tick.
                        if (isStopped) {
                            return;
                        }

                    }
                } catch (InterruptedException e) {
                    // An interrupted sleep ends the current second early, and the decrement and
                    // tick below still run.
                    e.printStackTrace();
                }

                // The tick is sent only after the whole second has passed and the fields have been
                // updated.
                adjust(-1);
                sendTimeUpdate(hours, minutes, seconds, 1);

            }

        }

    }
}
