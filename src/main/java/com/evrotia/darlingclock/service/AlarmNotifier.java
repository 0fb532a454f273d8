/*
 * Builds and shows the alarm app's notifications and takes over the screen when an alarm fires.
 * Status-bar notices are assembled from RemoteViews on named channels, each ensured through
 * NotificationChannelHelper before notify, while heads-up banners are inflated as ordinary views
 * and handed to HeadsUpManager. A fired alarm goes through showAlarmNotification either to a
 * broadcast for the in-app timer dialog or to showAlarmFullscreen, which weighs it against the
 * alarm held in the static currentInstance by type priority, state and snooze length, then calls
 * setupFullscreenLock to show a reminder and, 500 ms later on the main thread, start ringing.
 * Notice buttons broadcast CLICK_ACTION with a button id and the instance id instead of acting
 * directly.
 */
package com.evrotia.darlingclock.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AlarmStateManager;
import com.evrotia.darlingclock.Manager.AppCleaner;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.MissedAlarmManager;
import com.evrotia.darlingclock.Manager.NotificationChannelHelper;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.BitmapUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.activity.AlarmReminderActivity;
import com.evrotia.darlingclock.activity.AlarmReminderDialogActivity;
import com.evrotia.darlingclock.activity.AlarmStartActivity;
import com.evrotia.darlingclock.activity.FullscreenClockActivity;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.bean.TimeAlarm;
import com.evrotia.darlingclock.headsUp.HeadsUpManager;
import com.evrotia.darlingclock.headsUp.HeadsUpNotification;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

import java.util.Calendar;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** Alarm-related notifications. */
public final class AlarmNotifier {

    /**
     * Alarm currently treated as on screen. showAlarmFullscreen reloads it by instance id before
     * comparing and replaces it whenever the new alarm wins. A null value means the next fired
     * alarm is shown without any comparison. Being public, static and non-final, any code can read
     * or reset it.
     */
    public static AlarmInstance currentInstance = null;

    private static ReentrantReadWriteLock.WriteLock writeLock = new ReentrantReadWriteLock().writeLock();
    /**
     * 展示自动打开应用/功能开关闹钟的通知
     *
     * @param context Context used to show the notification.
     * @param alarmInstance Alarm to build the notification for.
     */
    public static void showAutoFunctionNotification(Context context, AlarmInstance alarmInstance) {
        NotificationManager nm
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String text = "";
        // Only open-app and function-switch alarms get this notice. For any other type the method
        // returns before anything is cancelled or posted.
        if (alarmInstance.alarmType == AlarmType.OPEN_APP.getTypeValue()) {
            text += context.getResources().getString(R.string.notification_auto_open_app);
        } else if (alarmInstance.alarmType == AlarmType.FUNC_SWITH.getTypeValue()) {
            text += context.getResources().getString(R.string.notification_auto_swithes);
        } else {
            return;
        }
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_one_buttom);
        remoteViews.setTextViewText(R.id.notifi_title, alarmInstance.label);
        // produceAlarmType maps the stored int type to the enum that supplies the icon, the
        // background colour and, elsewhere, the priority.
        AlarmType alarmCompat = AlarmType.produceAlarmType(alarmInstance.alarmType);
        if (alarmCompat.getTypeValue() == AlarmType.WAKEUP.getTypeValue()) {
            remoteViews.setTextViewText(R.id.notifi_descr, text);
        } else {
            remoteViews.setTextViewText(R.id.notifi_descr, text);
        }
        remoteViews.setImageViewResource(R.id.notifi_icon, alarmCompat.getIcon());
        // The shared one-button layout is reused with its button hidden, so the card only reacts
        // through the content intent set below.
        remoteViews.setViewVisibility(R.id.notifi_button, View.GONE);
        // The icon background is a 40 dp circle in the type's colour. If createRoundBitmap returns
        // null, the background view is left as the layout defines it.
        Bitmap round = BitmapUtils.createRoundBitmap(DrawUtils.dip2px(40),
                AlarmType.produceAlarmType(alarmInstance.alarmType).getBGColor());
        if (round != null) {
            remoteViews.setImageViewBitmap(
                    R.id.notifi_icon_bg,
                    round
            );
        }
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context,
                        "darlingClock_notification_channel_id_auto_function")
                        .setSmallIcon(R.drawable.ic_edit_auto)
                        .setContent(remoteViews)
                        .setAutoCancel(true)
                ;
        // A null alarmId is passed on as -1 so the edit intent can still be built.
        final long instanceId = alarmInstance.alarmId == null ? -1 : alarmInstance.alarmId;
        Intent editIntent = Alarm.createIntent(context, AlarmMainActivity.class, instanceId,
                alarmInstance.getContentUri());
        editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The instance hash is both the PendingIntent request code and the notification id.
        // FLAG_UPDATE_CURRENT makes a matching earlier PendingIntent take the new extras instead
        // of keeping old ones.
        final PendingIntent pendingEditIntent =
                PendingIntent.getActivity(context, alarmInstance.hashCode(),
                        editIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingEditIntent);

        // Snooze and auto-function notices both post under the instance hash, so this cancel
        // removes whichever one was shown for the instance before the new one goes up.
        nm.cancel(alarmInstance.hashCode());
        final Notification n;
        // The channel is ensured before notify because on Android 8 and later a notification
        // posted to a channel that does not exist is not shown.
        NotificationChannelHelper.ensureChannel(nm,
                "darlingClock_notification_channel_id_auto_function",
                "auto_function");
        // build() exists from Jelly Bean on, and older releases fall back to the deprecated
        // getNotification(). Both branches post under the same instance-hash id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            n = builder.build();
            nm.notify(alarmInstance.hashCode(), n);
        } else {
            n = builder.getNotification();
            nm.notify(alarmInstance.hashCode(), n);
        }
    }

    /**
     * Shows the snoozed notification for the given alarm instance.
     *
     * @param context Context used to show the notification.
     * @param alarmInstance Alarm to build a snoozed notification for.
     */
    public static void showSnoozeNotification(Context context, AlarmInstance alarmInstance) {
        LogUtils2.log("MyLog",
                "Displaying snoozed notification for alarm instance: "
                        + alarmInstance.instanceId);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final Resources resources = context.getResources();
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.notification_one_buttom);
        remoteViews.setTextViewText(R.id.notifi_title, alarmInstance.getLabel(context));
        AlarmType alarmCompat = AlarmType.produceAlarmType(alarmInstance.alarmType);
        // Wake-up alarms label the time with the snooze string and every other type with the
        // postpone string. Both show the instance's own calendar time formatted by formatDayTime.
        if(alarmCompat.getTypeValue()== AlarmType.WAKEUP.getTypeValue()) {
            remoteViews.setTextViewText(R.id.notifi_descr,
                    resources.getString(R.string.edit_snooze_setting)
                            + ":    " + AlarmUtils.formatDayTime(context, alarmInstance.getCalendar()));
        }else{
            remoteViews.setTextViewText(R.id.notifi_descr,
                    resources.getString(R.string.edit_put_off)
                            + ":    " + AlarmUtils.formatDayTime(context, alarmInstance.getCalendar()));
        }
        remoteViews.setImageViewResource(R.id.notifi_icon, alarmCompat.getIcon());
        Bitmap round = BitmapUtils.createRoundBitmap(DrawUtils.dip2px(40),
                AlarmType.produceAlarmType(alarmInstance.alarmType).getBGColor());
        if (round != null) {
            remoteViews.setImageViewBitmap(
                    R.id.notifi_icon_bg,
                    round
            );
        }
        // The button sends a broadcast built by AlarmStateManager that targets DISMISSED_STATE for
        // this instance, letting the snooze be ended from the status bar.
        final Intent dismissIntent = AlarmStateManager.createActionIntent(context,
                "DISMISS_TAG", alarmInstance, AlarmInstance.DISMISSED_STATE);
        remoteViews.setOnClickPendingIntent(R.id.notifi_button,
                PendingIntent.getBroadcast(
                        context,
                        alarmInstance.hashCode(),
                        dismissIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                ));
        // Ongoing and not auto-cancelled, so the notice stays until code cancels the instance-hash
        // id, for example through cancelNotification or a later auto-function notice.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context,
                        "darlingClock_notification_channel_id_snooze")
                        .setSmallIcon(alarmCompat.getIcon())
                        .setContent(remoteViews)
                        .setOngoing(true)
                        .setAutoCancel(false)
                ;
        final Notification n;
        // Maximum priority is only set where per-notification priority exists, from Jelly Bean on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        final long instanceId = alarmInstance.alarmId == null ? -1 : alarmInstance.alarmId;
        Intent editIntent = Alarm.createIntent(context, AlarmMainActivity.class, instanceId,
                alarmInstance.getContentUri());
        editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The body view opens the alarm editor in place of a content intent. It shares the request
        // code of the dismiss broadcast, which does not clash because activity and broadcast
        // PendingIntents are matched separately.
        remoteViews.setOnClickPendingIntent(R.id.notifi_body,
                PendingIntent.getActivity(context, alarmInstance.hashCode(),
                editIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        nm.cancel(alarmInstance.hashCode());
        NotificationChannelHelper.ensureChannel(nm,
                "darlingClock_notification_channel_id_snooze",
                "snooze");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            n = builder.build();
            nm.notify(alarmInstance.hashCode(), n);
        } else {
            n = builder.getNotification();
            nm.notify(alarmInstance.hashCode(), n);
        }
    }

    /**
     * Suggests a sleep window from alarmTime to one hour later. Every id and request code here is
     * the fixed 8770, so each call replaces the previous sleep notice and its intents.
     */
    public static void showSleepNotification(Context context, long alarmTime) {
        // The show event is reported before anything is built, so it is counted even if posting
        // later fails.
        StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("f000_sleep_show", "", "");
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Resources resources = context.getResources();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarmTime);
        String startTime = AlarmUtils.formatHourMinute(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        // Adding to HOUR_OF_DAY rolls the date as needed, so the end time wraps past midnight:
        // 23:30 gives the text "23:30 -- 00:30".
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        String endTime = AlarmUtils.formatHourMinute(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.notification_one_buttom);
        remoteViews.setTextViewText(R.id.notifi_title, resources.getString(R.string.sleep_noti_advise_title));
        remoteViews.setTextViewText(R.id.notifi_descr, startTime + " -- " + endTime);
        remoteViews.setImageViewResource(R.id.notifi_icon, AlarmType.SLEEP.getIcon());
        Bitmap round = BitmapUtils.createRoundBitmap(DrawUtils.dip2px(40),
                AlarmType.SLEEP.getBGColor());
        if (round != null) {
            remoteViews.setImageViewBitmap(
                    R.id.notifi_icon_bg,
                    round
            );
        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context,
                        "darlingClock_notification_channel_id_sleep")
                        .setSmallIcon(AlarmType.SLEEP.getIcon())
                        .setContent(remoteViews)
                        .setAutoCancel(true)
                ;
        final Notification n;
        // Tapping the card opens the fullscreen clock in a new task, which startActivity needs
        // when the PendingIntent is sent from outside an activity.
        Intent fullScreenIntent = FullscreenClockActivity.createIntent(context, "14");
        fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(PendingIntent.getActivity(context, 8770,
                fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The button broadcasts close_notification_action limited to this package and carries the
        // notification id 8770 under notification_id_extra.
        final Intent actionIntent = new Intent();
        actionIntent.setAction("close_notification_action");
        actionIntent.setPackage(DarlingAlarmApp.getInstance().getPackageName());
        actionIntent.putExtra("notification_id_extra", 8770);
        remoteViews.setOnClickPendingIntent(
                R.id.notifi_button,
                PendingIntent.getBroadcast(context, 8770, actionIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT)
        );
        nm.cancel(8770);
        NotificationChannelHelper.ensureChannel(nm,
                "darlingClock_notification_channel_id_sleep",
                "sleep");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            n = builder.build();
            nm.notify(8770, n);
        } else {
            n = builder.getNotification();
            nm.notify(8770, n);
        }
    }

    /**
     * Records the given alarm instance as missed.
     *
     * @param context application context
     * @param alarmInstance Instance that was missed
     */
    public static void showMissedNotification(Context context,
            AlarmInstance alarmInstance) {
        LogUtils2.log("MyLog",
                "Displaying missed notification for alarm instance: "
                        + alarmInstance.instanceId);

        // No notification is built here. The instance is only handed to MissedAlarmManager
        // together with the context.
        MissedAlarmManager.getInstance().addMissedAlarm(alarmInstance, context);
    }

    /**
     * Shows a fired alarm: a running timer opens the in-app dialog while the main activity is in
     * front, everything else goes to the fullscreen reminder.
     *
     * @param context application context
     * @param alarmInstance Instance that has fired
     */
    public static synchronized void showAlarmNotification(Context context,
            AlarmInstance alarmInstance) {
        LogUtils2.log("MyLog111", "Displaying alarm notification for alarm instance: "
                + alarmInstance.toString());
        // The dialog is used only for a timer while AlarmMainActivity reports itself in the
        // foreground. A timer with the app in the background and every other type take the
        // fullscreen path. Being synchronized on the class, firings are handled one at a time,
        // which matters because the fullscreen path reads and writes currentInstance.
        if (alarmInstance.alarmType == AlarmType.TIMER.getTypeValue() && AlarmMainActivity.foreground) {
            LogUtils2.log("MyLog111", "定时器拉起应用内窗口 " + alarmInstance.toString());
            showTimerDialog(context);
        } else {
            LogUtils2.log("MyLog111", "定时器拉起全屏" + alarmInstance.toString());
            showAlarmFullscreen(context, alarmInstance);
        }
    }

    /**
     * The timer's in-app dialog could not be shown, so its fired instance (alarm id -10) goes to
     * the fullscreen reminder instead.
     */
    public static void onTimerFinished(Context context) {
        // Each stored timer instance under alarm id -10 goes through the same arbitration as any
        // fired alarm, so if there are several they are weighed against each other in turn.
        for (AlarmInstance instance : AlarmInstance.getInstancesByAlarm(
                context.getContentResolver(), -10L, AlarmType.TIMER.getTypeValue())) {
            showAlarmFullscreen(context, instance);
        }
    }

    public static void showTimerDialog(Context context) {
        // Only the action is set, with no package, component or extras, so the fired instance is
        // not passed along with it.
        Intent intent = new Intent("action_show_timer_dialog");
        context.sendBroadcast(intent);
    }

    /**
     * Decides whether the newly fired alarm replaces the one held in currentInstance. The new
     * alarm is shown when nothing is held, when it is the same instance and type, when the old one
     * is dismissed, snoozed or missed, when its type priority is at least the old one's, or when
     * it fires a full snooze length or more after the old one. Whichever alarm loses is marked
     * missed, deleted, updated and recorded.
     */
    private static void showAlarmFullscreen(Context context,
                                            AlarmInstance alarmInstance) {

        // The cached copy may be stale, so it is re-read by instance id. If the re-read yields
        // null, the next branch treats the screen as free and shows the new alarm directly.
        if(currentInstance != null) {
            currentInstance = AlarmInstance.queryInstance(context.getContentResolver(),
                    currentInstance.instanceId);
        }
        if (currentInstance == null) {
            setupFullscreenLock(context, alarmInstance);
            currentInstance = alarmInstance;
        } else {
            AlarmInstance oldAlarm = currentInstance;
            if (oldAlarm == null) {
                setupFullscreenLock(context, alarmInstance);
                currentInstance = alarmInstance;
            } else {
                // 如果闹钟id和类型相同，直接展示新闹钟
                if (oldAlarm.instanceId == alarmInstance.instanceId
                        && oldAlarm.alarmType == alarmInstance.alarmType) {
                    setupFullscreenLock(context, alarmInstance);
                    currentInstance = alarmInstance;
                    return;
                }
                // 旧闹钟处于这些状态时，直接展示新闹钟
                if (oldAlarm.state == AlarmInstance.DISMISSED_STATE
                        || oldAlarm.state == AlarmInstance.SNOOZE_STATE
                        || oldAlarm.state == AlarmInstance.MISSED_STATE) {
                    setupFullscreenLock(context, alarmInstance);
                    currentInstance = alarmInstance;
                    return;
                }

                // The difference is the new alarm's time minus the old one's. It is only positive
                // when the new alarm is set later than the old one. For example, old at 08:00 and
                // new at 08:10 gives 600 seconds, which counts as a timeout when the old alarm's
                // snooze length is 10 minutes or less.
                long diff = alarmInstance.getCalendar().getTimeInMillis()
                        - currentInstance.getCalendar().getTimeInMillis();
                long seconds = diff / 1000;
                // Integer division truncates, so 599.9 seconds counts as 599 and misses a
                // 600-second threshold. A new alarm timed earlier than the old one gives a
                // negative value and never counts as a timeout.
                boolean snoozeTimeout =
                        seconds >= currentInstance.getSnoozeMinutes(context) * 60;
                // 按优先级比较或旧闹钟已超时时，展示新闹钟
                if (isLowerOrEqualPriority(oldAlarm.alarmType, alarmInstance.alarmType) || snoozeTimeout) {
                    // 旧闹钟未超时，标记为错过
                    if (!snoozeTimeout) {
                        // The old row is deleted before its state is updated and it is recorded,
                        // so the later calls work from the in-memory oldAlarm object. A timed-out
                        // old alarm skips this whole sequence and is simply replaced.
                        AlarmStateManager.markAlarmMissed(context, oldAlarm);
                        AlarmInstance.deleteInstance(context.getContentResolver(), oldAlarm.instanceId);
                        AlarmStateManager.updateAlarmState(context, oldAlarm);
                        showMissedNotification(context, oldAlarm);
                    }

                    LogUtils2.log("Alarm Priority", "显示新的闹钟全屏, 旧的闹钟被MIssed" + ",旧闹钟=" + oldAlarm.label + "新闹钟=" +alarmInstance.label);
                    // The old ringtone is stopped before setting up the new alarm, whose own
                    // playback is scheduled 500 ms later by setupFullscreenLock.
                    AlarmPlayer.getInstance(context).stop();
                    setupFullscreenLock(context, alarmInstance);
                    currentInstance = alarmInstance;
                } else { // 否则新闹钟被标记为错过
                    // The new alarm loses and goes through the same missed sequence.
                    // currentInstance is left unchanged, so the old alarm's screen and sound keep
                    // going.
                    AlarmStateManager.markAlarmMissed(context, alarmInstance);
                    AlarmInstance.deleteInstance(context.getContentResolver(),alarmInstance.instanceId);
                    AlarmStateManager.updateAlarmState(context, alarmInstance);
                    showMissedNotification(context, alarmInstance);
                }
            }
        }

    }

    /**
     * Compares the priority numbers of the two mapped types. For example old priority 2 and new 3
     * gives true, old 3 and new 2 gives false, and equal priorities give true.
     */
    public static boolean isLowerOrEqualPriority(int oldType, int newType) {
        AlarmType oldAlarmType = AlarmType.produceAlarmType(oldType);
        AlarmType newAlarmType = AlarmType.produceAlarmType(newType);
        return oldAlarmType.getPriority() <= newAlarmType.getPriority();
    }

    /**
     * 取消通知栏通知
     *
     * @param context application context
     * @param alarmInstance Instance whose notification is cleared
     */
    public static void cancelNotification(Context context,
            AlarmInstance alarmInstance) {
        LogUtils2.log("MyLog",
                "Clearing notifications for alarm instance: "
                        + alarmInstance.instanceId);
        NotificationManager nm = (NotificationManager)context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Only the instance-hash id is cleared, which covers the snooze and auto-function notices.
        // The fired-alarm card under 8755 and any heads-up banner are not touched here.
        nm.cancel(alarmInstance.hashCode());
    }
    
    /**
     * Shows a fired alarm according to remindMode and schedules its ringing. Mode 1 closes
     * whatever activity is in front and shows the status-bar card plus a heads-up given duration
     * 9. Every other mode clears the 8755 card and starts the reminder activity. It shares the
     * class lock with showAlarmNotification, and because that lock is reentrant the nested call
     * does not block.
     */
    public static synchronized void setupFullscreenLock(final Context context, final AlarmInstance instance) {

        LogUtils2.log("MyLog","setup fullscreen waiting lock: " + instance.toString());
        // The foreground activity is read once up front, since each branch below may finish it.
        Activity foreground = DarlingAlarmApp.getForegroundActivity();

        if (instance.remindMode == 1) {
            // 先关闭当前前台的Activity
            if (foreground != null) {
                // The app-level reference is cleared as well, so it no longer points at the
                // finished activity.
                foreground.finish();
                DarlingAlarmApp.setForegroundActivity(null);
            }
            // 通知栏通知
            showAlarmNotificationWithoutHeadsUp(context, instance, true);
            //直接弹出heads up
            showHeadsUpNotification(context, instance, true, 9);

        } else {
            // cancel the reminder notification
            NotificationManager nm
                    = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 8755 is the id used by showAlarmNotificationWithoutHeadsUp, so a card left from an
            // earlier reminder is removed before the reminder screen opens.
            nm.cancel(8755);
            // This closes a reminder screen of the kind this mode does not open. Mode 0, which
            // opens AlarmReminderActivity, finishes an open dialog activity. Mode 2, which opens
            // the dialog activity, finishes an open AlarmReminderActivity. Any other foreground
            // screen stays open.
            if (foreground != null &&
                    ((instance.remindMode == 0
                            && foreground instanceof AlarmReminderDialogActivity) ||
                            (instance.remindMode == 2
                                    && foreground instanceof AlarmReminderActivity))) {
                foreground.finish();
                DarlingAlarmApp.setForegroundActivity(null);
            }


            context.startActivity(createFullscreenIntent(context, instance, false));
        }
        // Cancelling the pending task first means that when alarms fire less than 500 ms apart,
        // only the latest instance's ringtone is started.
        if (fullscreenTask != null) {
            DarlingAlarmApp.cancelMainThreadTask(fullscreenTask);
        }
        fullscreenTask =  new Runnable() {
            @Override
            public void run() {
                boolean fadeIn = false;
                // Alarms whose type belongs to TimeAlarm never fade in, and all other types follow
                // the global fade-in setting.
                String classNmae = AlarmType.getBelongClassNameByTypeValue(instance.alarmType);
                if (classNmae.equals(TimeAlarm.class.getName())) {
                    fadeIn = false;
                } else {
                    fadeIn = AppSettings.getInstance(context).isRingFadeIn();
                }
                int volumeIncreaseTime = 0;
                // fadeMode picks the volume ramp in milliseconds: 1 gives 60000, 2 gives 180000
                // and 3 gives 300000. Mode 0 and any unknown value give 0, meaning no ramp.
                switch (instance.fadeMode) {
                    case 0:
                        volumeIncreaseTime = 0;
                        break;
                    case 1:
                        volumeIncreaseTime = 1 * 60 * 1000;
                        break;
                    case 2:
                        volumeIncreaseTime = 3 * 60 * 1000;
                        break;
                    case 3:
                        volumeIncreaseTime = 5 * 60 * 1000;
                        break;
                    default:
                        volumeIncreaseTime = 0;
                        break;

                }
                // The listener ties vibration and screens to playback: onStart vibrates or stops
                // vibrating according to the settings, and onStop stops vibration, notifies open
                // screens and reloads the alarm cache.
                AlarmPlayer.KlaxonListener klaxonListener = new AlarmPlayer.KlaxonListener() {
                    @Override
                    public void onStart() {
                        // The pattern {500, 500} with repeat index 0 waits 500 ms, vibrates 500 ms
                        // and loops from the start until cancel() runs in onStop.
                        if (AppSettings.getInstance(context).isRingVibration()) {

                            // Vibrator 会和 Ringtone 同时开启震动
                            ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE))
                                    .vibrate(new long[]{500, 500}, 0);
                        } else {
                            ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE))
                                    .cancel();
                        }
                    }

                    @Override
                    public void onStop() {
                        // 关闭震动
                        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
                                .cancel();
                        // The stop broadcast is only sent while some activity is tracked as
                        // foreground. The cache reload below runs in either case.
                        Activity foregroundActivity = DarlingAlarmApp.getForegroundActivity();
                        if(foregroundActivity != null) {
                                //发广播通知停止播放
                                Intent intent = new Intent("alarm_klaxon_stop");
                                context.sendBroadcast(intent);
                        }
                        // reload cache
                        AlarmCache.getInstance().reloadAll();
                    }
                };
                // play returns false on failure. The retry uses the default ringtone URI with the
                // same ramp, fade and listener, and its own result is not checked.
                boolean alarmPlay = AlarmPlayer.getInstance(context).play(instance.ringtone, volumeIncreaseTime, fadeIn,
                        true, klaxonListener);
                if (!alarmPlay) {
                    //如果播放失败，使用备份音乐
                    Uri uri = AlarmUtils.getDefaultRingtoneUri(context, 99);
                    AlarmPlayer.getInstance(context).play(uri, volumeIncreaseTime, fadeIn,
                            true, klaxonListener);
                }
            }
        };
        // The task is kept in fullscreenTask so the next call can cancel it if it has not run yet.
        DarlingAlarmApp.postToMainThreadDelayed(fullscreenTask, 500);

    }
    /**
     * Ring task posted by the latest setupFullscreenLock call. It is not cleared after it runs.
     */
    private static Runnable fullscreenTask = null;
    /**
     * Pre-alarm reminder. It shows the same status-bar card as a fired alarm, without the
     * statistics event, and a heads-up given duration 30 instead of 9. Nothing rings and
     * currentInstance is not touched.
     */
    public static void notifyAlarmReminder(Context context,
            AlarmInstance instance) {
        showAlarmNotificationWithoutHeadsUp(context, instance, false);
        showHeadsUpNotification(context, instance, false, 30);
    }

    public static Intent createFullscreenIntent(Context context,
            AlarmInstance instance, boolean fromNotification) {
        // remindMode 2 opens the dialog activity, while 0, 1 and any other value open
        // AlarmReminderActivity.
        final Intent fullScreenIntent = instance.remindMode == 2 ?
                AlarmInstance.createIntent(context, AlarmReminderDialogActivity.class,
                        instance.instanceId) :
                AlarmInstance.createIntent(context, AlarmReminderActivity.class,
                        instance.instanceId);
        fullScreenIntent.setAction("fullscreen_activity");
        // setFlags overwrites any flags AlarmInstance.createIntent may have set, leaving only
        // NEW_TASK, which startActivity needs outside an activity, and NO_USER_ACTION.
        fullScreenIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        fullScreenIntent.putExtra("id", instance.instanceId);
        fullScreenIntent.putExtra("is_from_notification", fromNotification);
        // The screen-on flag is captured when the intent is built. A PendingIntent made from it
        // keeps the value from the moment the card was posted, not the moment it is tapped.
        fullScreenIntent.putExtra("is_screen_on", AlarmMainActivity.screenOn);
        return fullScreenIntent;
    }

    /**
     * Builds the fired-alarm card under the fixed id 8755, so a newer card replaces an older one.
     * Buttons and swipe all broadcast CLICK_ACTION, differing only in the button id and request
     * code.
     */
    private static void showAlarmNotificationWithoutHeadsUp(Context context,
            AlarmInstance instance, boolean fromNotification) {
        int resId;
        AlarmType alarmCompat = AlarmType.produceAlarmType(instance.alarmType);
        // The statistics event is sent only for a fired alarm, not for a pre-alarm reminder, which
        // passes false.
        if (fromNotification) {
            StatisticsReporter.getInstance(context).uploadEventWithExtra(
                    "notice_remind", "", "", "", alarmCompat + "");
        }
        resId = alarmCompat.getIcon();
        int resIdBg = alarmCompat.getBG();
        final String label = instance.getLabel(context);
        final Calendar cal = instance.getCalendar();
        // Clock text and am/pm label are joined with no space between them, then a space and the
        // ISO date are added.
        final String time = AlarmUtils.formatClock(context, cal)
                + AlarmUtils.getAmPmLabel(context, cal) + " " +
                AlarmUtils.formatIsoDate(cal);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent intentDelete = new Intent("android.notification.action.CLICK_ACTION");
        intentDelete.setPackage(DarlingAlarmApp.getInstance().getPackageName());
        intentDelete.putExtra("intent_button_id", 102);
        intentDelete.putExtra("intent_instance_id", instance.instanceId);
        // Request codes are fixed rather than tied to the instance. Each time a card is built,
        // FLAG_UPDATE_CURRENT writes the new instance id into the one PendingIntent kept for each
        // button id.
        PendingIntent pendSoftDele = PendingIntent
                .getBroadcast(context, 102, intentDelete,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        final Intent userclicked = createFullscreenIntent(
                context, instance, true);
        // Tapping the card body opens the same reminder screen as the fullscreen path, marked as
        // coming from a notification.
        PendingIntent pi = PendingIntent.getActivity(context, instance.hashCode(),
                userclicked, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context,
                        "darlingClock_notification_channel_id_reminder")
                        .setSmallIcon(R.drawable.notification_icon)
                        .setOngoing(false)
                        .setAutoCancel(true)
                ;
        // Open-app and function-switch alarms swap the buttons' meaning: the left button is
        // labelled stop and sends 102, the right is labelled open and sends 105. Other types label
        // the left postpone and send 101, and label the right stop and send 102.
        boolean stopDirectly = alarmCompat == AlarmType.FUNC_SWITH
                || alarmCompat == AlarmType.OPEN_APP;
        PendingIntent pendSoftSnooze = null;
        if (stopDirectly) {
            Intent intentSnooze = new Intent("android.notification.action.CLICK_ACTION");
            intentSnooze.setPackage(DarlingAlarmApp.getInstance().getPackageName());
            intentSnooze.putExtra("intent_button_id", 105);
            intentSnooze.putExtra("intent_instance_id", instance.instanceId);
            pendSoftSnooze = PendingIntent
                    .getBroadcast(context, 105, intentSnooze,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }
        final Notification n;
        //自定义通知栏
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.alarm_notification_layout);
        remoteViews.setImageViewResource(R.id.alarm_noti_icon,resId);
        remoteViews.setInt(R.id.alarm_noti_icon_bg,"setBackgroundResource",resIdBg);
        remoteViews.setTextViewText(R.id.alarm_noti_name,label);
        remoteViews.setTextViewText(R.id.alarm_noti_time,time);
        remoteViews.setTextViewText(R.id.alarm_text_left,context.getResources()
                .getString(stopDirectly ? R.string.stop : R.string.edit_put_off));
        remoteViews.setTextViewText(R.id.alarm_text_right, context.getResources()
                .getString(stopDirectly ? R.string.pre_setting_open : R.string.stop));
        remoteViews.setViewVisibility(R.id.alarm_noti_snooze, View.VISIBLE);
        Intent intentStop = new Intent("android.notification.action.CLICK_ACTION");
        intentStop.setPackage(DarlingAlarmApp.getInstance().getPackageName());
        intentStop.putExtra("intent_button_id", 101);
        intentStop.putExtra("intent_instance_id", instance.instanceId);
        PendingIntent pendSoftStop = PendingIntent
                .getBroadcast(context, 101, intentStop,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(
                R.id.alarm_noti_snooze,
                stopDirectly ? pendSoftDele : pendSoftStop
        );

        remoteViews.setOnClickPendingIntent(R.id.alarm_noti_close,
                stopDirectly ? pendSoftSnooze : pendSoftDele);
        notificationBuilder.setContentIntent(pi);
        // Setup to remove notification after user swipe it
        notificationBuilder.setDeleteIntent(pendSoftDele);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }
            n = notificationBuilder.build();
            // Big and heads-up views are assigned on the built Notification, so the expanded and
            // heads-up forms use the same custom layout as the collapsed one.
            n.bigContentView = remoteViews;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                n.headsUpContentView = remoteViews;
            }
        } else {
            n = notificationBuilder.getNotification();
        }
        // contentView is assigned after building on every release, replacing the builder's default
        // layout with the custom one.
        n.contentView = remoteViews;
        NotificationChannelHelper.ensureChannel(nm,
                "darlingClock_notification_channel_id_reminder",
                "reminder");
        nm.notify(8755, n);

    }

    /**
     * Inflates the same alarm layout as an ordinary view and shows it through HeadsUpManager under
     * id 8766 with the given duration. Unlike the status-bar card, clicks run listeners that send
     * the broadcast directly and then dismiss the banner. Both buttons map to the same ids as on
     * the status-bar card.
     */
    private static void showHeadsUpNotification(final Context context, final AlarmInstance instance,
            final boolean fromeNotification, final int seconds) {
        int resId = 0;
        int resIdBg = 0;
        AlarmType alarmCompat = AlarmType.produceAlarmType(instance.alarmType);

        resId = alarmCompat.getIcon();
        resIdBg = alarmCompat.getBG();

        final String label = instance.getLabel(context);
        final Calendar cal = instance.getCalendar();
        final String time = AlarmUtils.formatClock(context, cal)
                + AlarmUtils.getAmPmLabel(context, cal) + " " +
                AlarmUtils.formatIsoDate(cal);
        final boolean stopDirectly = (alarmCompat == AlarmType.FUNC_SWITH
                || alarmCompat == AlarmType.OPEN_APP);
        final HeadsUpManager headsUpManager = HeadsUpManager.getInstance(context);
        // With a null parent, layout params from the root of the XML are not applied to the
        // inflated view.
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.alarm_notification_layout, null);

        contentView.findViewById(R.id.alarm_noti_icon_bg).setBackgroundResource(resIdBg);
        ((ImageView) contentView.findViewById(R.id.alarm_noti_icon)).setImageResource(resId);
        ((TextView) contentView.findViewById(R.id.alarm_noti_name)).setText(label);
        ((TextView) contentView.findViewById(R.id.alarm_noti_time)).setText(time);
        ((TextView) contentView.findViewById(R.id.alarm_text_left))
                .setText(context.getResources()
                        .getString(stopDirectly ? R.string.stop : R.string.edit_put_off));
        ((TextView) contentView.findViewById(R.id.alarm_text_right)).setText(context
                .getResources()
                .getString(stopDirectly ? R.string.pre_setting_open : R.string.stop));
        contentView.findViewById(R.id.alarm_noti_snooze).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.alarm_noti_snooze)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (stopDirectly) {
                            sendDismissAction(context, instance);
                        } else {
                            sendSnoozeAction(context, instance);
                        }
                        headsUpManager.dismiss();
                    }
                });
        contentView.findViewById(R.id.alarm_noti_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (stopDirectly) {
                            sendCloseAction(context, instance);
                        } else {
                            sendDismissAction(context, instance);
                        }
                        headsUpManager.dismiss();
                    }
                });

        // The banner's content intent broadcasts button id 103, which differs from the 101, 102
        // and 105 sent by the buttons.
        Intent intentDelete = new Intent("android.notification.action.CLICK_ACTION");
        intentDelete.setPackage(DarlingAlarmApp.getInstance().getPackageName());
        intentDelete.putExtra("intent_button_id", 103);
        intentDelete.putExtra("intent_instance_id", instance.instanceId);
        PendingIntent pendSoftDele = PendingIntent
                .getBroadcast(context, 103, intentDelete,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // create notification channel
        NotificationManager nm = (NotificationManager) DarlingAlarmApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The manager comes from the application instance, not the passed context. The channel is
        // ensured before the banner is built with its id.
        NotificationChannelHelper.ensureChannel(nm,
                "darlingClock_notification_channel_id_heads_up",
                "heads_up");
        HeadsUpNotification headsUpn = new HeadsUpNotification.HeadsUpBuilder(context,
                "darlingClock_notification_channel_id_heads_up")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendSoftDele)
                .build();
        headsUpn.setContentView(contentView);
        headsUpn.setDuration(seconds);
        headsUpManager.show(8766, headsUpn);
    }

    /**
     * Sends button id 105, the id the status-bar card uses for its open button on auto-function
     * alarms. The broadcast is limited to this package and carries the instance id.
     */
    private static void sendCloseAction(Context context, AlarmInstance instance) {
        final Intent intentStop = new Intent("android.notification.action.CLICK_ACTION");
        intentStop.setPackage(DarlingAlarmApp.getInstance().getPackageName());
        intentStop.putExtra("intent_button_id", 105);
        intentStop.putExtra("intent_instance_id", instance.instanceId);
        context.sendBroadcast(intentStop);
    }

    /**
     * Sends button id 101, the same id as the status-bar card's postpone button.
     */
    private static void sendSnoozeAction(Context context, AlarmInstance instance) {
        final Intent intentStop = new Intent("android.notification.action.CLICK_ACTION");
        intentStop.setPackage(DarlingAlarmApp.getInstance().getPackageName());
        intentStop.putExtra("intent_button_id", 101);
        intentStop.putExtra("intent_instance_id", instance.instanceId);
        context.sendBroadcast(intentStop);
    }

    /**
     * Sends button id 102, the same id used by the card's dismiss button and its swipe.
     */
    private static void sendDismissAction(Context context, AlarmInstance instance) {
        final Intent intentStop = new Intent("android.notification.action.CLICK_ACTION");
        intentStop.setPackage(DarlingAlarmApp.getInstance().getPackageName());
        intentStop.putExtra("intent_button_id", 102);
        intentStop.putExtra("intent_instance_id", instance.instanceId);
        context.sendBroadcast(intentStop);
    }

    /**
     * Shows a to-do heads-up under id 8765, using the one-button layout inflated as a view. The
     * title is hidden, the text goes into the description limited to two lines, and the button
     * only cancels the banner. Tapping elsewhere opens AlarmStartActivity with intent_from naming
     * the to-do list activity.
     */
    public static void showTodoNotification(final Context context, String title) {
        final HeadsUpManager headsUpManager = HeadsUpManager.getInstance(context);
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.notification_one_buttom, null);

        ImageView notifi_icon = (ImageView) contentView.findViewById(R.id.notifi_icon);
        TextView notifi_title = (TextView) contentView.findViewById(R.id.notifi_title);
        TextView notifi_descr = (TextView) contentView.findViewById(R.id.notifi_descr);
        TextView notifi_button = (TextView) contentView.findViewById(R.id.notifi_button);

        notifi_title.setVisibility(View.GONE);
        // The cast holds only while the button's parent in this layout is a RelativeLayout.
        // Margins of 12 dp on top, right and bottom are converted to pixels by dip2px.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams)notifi_button.getLayoutParams();
        params.setMargins(0, DrawUtils.dip2px(12),DrawUtils.dip2px(12), DrawUtils.dip2px(12));

        notifi_icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
        notifi_descr.setText(title);
        notifi_descr.setTextSize(14);
        notifi_descr.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
        notifi_descr.setMaxLines(2);
        notifi_button.setTextColor(context.getResources().getColor(R.color.colorAccent));
        notifi_button.setBackgroundDrawable(context.getResources()
                .getDrawable(R.drawable.bg_red_rounded_rect_stroke));
        notifi_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels by the same id, 8765, that is passed to show below.
                headsUpManager.cancel(8765);
            }
        });

        Intent intentActivity = new Intent();
        intentActivity.setComponent(new ComponentName(DarlingAlarmApp.getInstance().getPackageName(),
                AlarmStartActivity.class.getName()));
        AppCleaner.putStringExtra(intentActivity, "intent_from",
                "com.evrotia.darlingclock.activity.AlarmTodoListActivity");
        // Request code 103 is also used by the alarm banner's broadcast, but activity and
        // broadcast PendingIntents are matched separately, so neither overwrites the other.
        PendingIntent pendAgain = PendingIntent
                .getActivity(context, 103, intentActivity,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        // create notification channel
        NotificationManager nm = (NotificationManager) DarlingAlarmApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannelHelper.ensureChannel(nm,
                "darlingClock_notification_channel_id_todo_list",
                "todo_list");
        final HeadsUpNotification headsUpn = new HeadsUpNotification.HeadsUpBuilder(context,
                "darlingClock_notification_channel_id_todo_list")
                .setSmallIcon(R.drawable.default_icon)
                .setContentIntent(pendAgain)
                .setAutoCancel(true)
                .build();
        headsUpn.setContentView(contentView);
        // The banner gets a duration of 9, the same value the fired-alarm heads-up receives in
        // remind mode 1.
        headsUpn.setDuration(9L);
        headsUpManager.show(8765, headsUpn);
        // The show event is reported after the banner is handed to HeadsUpManager, with null as
        // the last argument where the sleep event passes an empty string.
        StatisticsReporter.getInstance(context).uploadEvent("f000_tomo_sim_show","",null);
    }
}
