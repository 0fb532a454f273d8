package com.evrotia.darlingclock.Manager;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.appWidget.WidgetUpdateScheduler;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.darlingclock.service.AlarmNotifier;
import com.evrotia.darlingclock.service.AlarmPlayer;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 闹钟实例的状态机：用 AlarmManager 调度实例，响铃、贪睡、关闭、错过时切换实例状态，并在一次响铃结束后
 * 为闹钟安排下一次响铃。As a receiver it gets the AlarmManager intents, the ringing screens' state
 * changes and the buttons of the alarm notifications.
 */
public class AlarmStateManager extends BroadcastReceiver {

    private static final String TAG = "AlarmStateManager";

    /**
     * Pending intents already set with AlarmManager carry this action; changing it makes onReceive
     * ignore them.
     */
    public static final String CHANGE_STATE_ACTION = "com.evrotia.goclockex.action.CHANGE_ALARM_STATE";
    private static final String STATE_EXTRA = "intent_extra_alarm_state";
    /**
     * Category of every AlarmManager intent. PendingIntent identity compares action, data and
     * categories but not extras, so the ring and its timeout share one pending intent per
     * instance.
     */
    private static final String ALARM_MANAGER_TAG = "ALARM_MANAGER";

    /** 通知栏和悬浮通知按钮的广播 */
    public static final String CLICK_ACTION = "android.notification.action.CLICK_ACTION";
    public static final String CLOSE_NOTIFICATION_ACTION = "close_notification_action";
    /**
     * These must match the "intent_button_id" values the notification buttons send.
     */
    private static final int BUTTON_SNOOZE = 101;
    private static final int BUTTON_DISMISS = 102;
    private static final int BUTTON_OPEN = 103;
    private static final int BUTTON_RUN_FUNCTION = 105;

    /** id of the reminder notification AlarmNotifier posts for remind mode 1 */
    private static final int REMINDER_NOTIFICATION_ID = 8755;

    /** a waiting instance whose time passed longer ago than this was missed */
    private static final long MISSED_TIME_WINDOW = 60 * 1000;

    /** ring length in minutes by ringtone length mode; mode 0 plays the tone once */
    private static final int[] RING_MINUTES = { 0, 1, 3, 5 };
    /** AlarmNotifier starts the sound this long after the alarm fires */
    private static final long RING_DELAY = 500;

    /** 下一个将要响铃的闹钟实例，没有则为 null */
    public static AlarmInstance nextAlarm = null;

    /**
     * Intent that moves the instance to the given state when broadcast; the tag keeps the pending
     * intents of different senders apart.
     */
    public static Intent createStateChangeIntent(Context context, String tag, long instanceId,
                                                 int state) {
        // The instance id goes in the intent data, which onReceive reads back with Alarm.parseId.
        Intent intent = AlarmInstance.createIntent(context, AlarmStateManager.class, instanceId);
        intent.setAction(CHANGE_STATE_ACTION);
        intent.addCategory(tag);
        // A missing extra reads as -1 and is only logged.
        intent.putExtra(STATE_EXTRA, state);
        return intent;
    }

    public static Intent createActionIntent(Context context, String tag, AlarmInstance instance,
                                            int state) {
        return createStateChangeIntent(context, tag, instance.instanceId, state);
    }

    /**
     * Starts handling a stored instance by its state: a ringing one rings now, a waiting or
     * snoozed one is set with AlarmManager, any other is taken off AlarmManager.
     */
    public static void registerInstance(Context context, AlarmInstance instance) {
        // A stored ringing instance rings again, which also sets a fresh timeout.
        if (instance.state == AlarmInstance.FIRED_STATE) {
            fireInstance(context, instance);
        } else if (instance.state == AlarmInstance.SILENT_STATE
                || instance.state == AlarmInstance.SNOOZE_STATE) {
            scheduleInstance(context, instance);
        } else {
            // Instances in other states only lose their alarm; the stored instance is kept.
            cancelScheduled(context, instance);
        }
        updateNextAlarm(context);
    }

    /**
     * Called after an alarm's instance was stored: a waiting instance whose time has long passed
     * (the app or the device was not running) is missed, a waiting or snoozed one is set with
     * AlarmManager, a ringing one is left ringing. With updateNextAlarm the next alarm shown in
     * the widgets and the tool bar is refreshed.
     */
    public static void updateInstanceState(Context context, AlarmInstance instance,
                                           boolean updateNextAlarm) {
        // Only a waiting instance can be missed here; a snoozed one past its time is set again and
        // fires at once. Fired instances are left as they are.
        if (instance.state == AlarmInstance.SILENT_STATE
                && instance.getCalendar().getTimeInMillis()
                < System.currentTimeMillis() - MISSED_TIME_WINDOW) {
            // Missing deletes the instance and schedules the alarm's next ring.
            setState(context, instance, AlarmInstance.MISSED_STATE);
        } else if (instance.state == AlarmInstance.SILENT_STATE
                || instance.state == AlarmInstance.SNOOZE_STATE) {
            // Setting an equal pending intent again replaces the earlier alarm, so repeated calls
            // leave one alarm per instance.
            scheduleInstance(context, instance);
        }
        if (updateNextAlarm) {
            updateNextAlarm(context);
        }
    }

    /**
     * Takes every instance of the alarm off AlarmManager and the notification bar and deletes
     * it.
     */
    public static void deleteInstances(Context context, long alarmId, int alarmType) {
        ContentResolver cr = context.getContentResolver();
        for (AlarmInstance instance : AlarmInstance.getInstancesByAlarm(cr, alarmId, alarmType)) {
            cancelScheduled(context, instance);
            AlarmNotifier.cancelNotification(context, instance);
            AlarmInstance.deleteInstance(cr, instance.instanceId);
        }
        updateNextAlarm(context);
    }

    /**
     * Dismisses the alarm's instances, e.g. the timer alarm when its dialog closes.
     */
    public static void dismissAlarm(Context context, long alarmId, int alarmType) {
        for (AlarmInstance instance : AlarmInstance.getInstancesByAlarm(
                context.getContentResolver(), alarmId, alarmType)) {
            // Each dismissal stops the tone, deletes the instance and schedules the alarm's next
            // ring.
            setState(context, instance, AlarmInstance.DISMISSED_STATE);
        }
    }

    /**
     * Marks the instance as missed and clears its alarm and notification; the caller deletes it
     * and schedules the alarm's next ring.
     */
    public static void markAlarmMissed(Context context, AlarmInstance instance) {
        LogUtils2.log(TAG, "missed: " + instance);
        instance.state = AlarmInstance.MISSED_STATE;
        AlarmInstance.updateInstance(context.getContentResolver(), instance);
        cancelScheduled(context, instance);
        AlarmNotifier.cancelNotification(context, instance);
    }

    /**
     * After an instance has ended, gives its alarm the next ring: a repeating alarm, a calendar
     * alarm and an alarm whose early reminder has just rung are scheduled again when their next
     * ring comes after the ended one; a one-time alarm that has rung is switched off.
     */
    public static void updateAlarmState(Context context, AlarmInstance instance) {
        Alarm alarm = findAlarm(context, instance);
        if (alarm != null && alarm.alarmBean.isEnable()) {
            AlarmBean2 bean = alarm.alarmBean;
            boolean repeating = bean.getRepeatBit() != null && bean.getRepeatBit().isRepeating();
            boolean oneTime = !(bean instanceof CalendarAlarm) && !repeating;
            AlarmInstance next = null;
            // A one-time alarm is only computed again after its early reminder (DISPLAY_AHEAD),
            // since its real ring is still to come.
            if (!oneTime || instance.displayType == AlarmInstance.DISPLAY_AHEAD) {
                // Computed from now; null means the alarm has no further ring.
                next = alarm.computeInstance(Calendar.getInstance());
            }
            // Only a ring strictly after the ended one is scheduled; a ring at the same time
            // counts as already done.
            if (next != null && next.getCalendar().after(instance.getCalendar())) {
                alarm.scheduleAlarm(context);
            } else if (oneTime) {
                bean.setEnable(false);
                Alarm.updateAlarm(context.getContentResolver(), alarm);
                // Reloaded so that the cache lookups in findAlarm see the disabled alarm.
                AlarmCache.getInstance().reloadAll();
            }
        }
        updateNextAlarm(context);
    }

    /**
     * 该实例已贪睡的次数
     */
    public static int getSnoozeCount(Context context, AlarmInstance instance) {
        AlarmInstance stored = AlarmInstance.queryInstance(context.getContentResolver(),
                instance.instanceId);
        // The stored count wins because setState stores each snooze; the object's own count is
        // used once the instance is deleted.
        return stored == null ? instance.snoozeCount : stored.snoozeCount;
    }

    /**
     * Sets every stored instance with AlarmManager again and refreshes the next alarm.
     */
    public static void refreshState(Context context) {
        // A null selection returns every instance. The widgets are updated once at the end, not
        // once per instance.
        for (AlarmInstance instance : AlarmInstance.getInstances(context.getContentResolver(), null)) {
            updateInstanceState(context, instance, false);
        }
        updateNextAlarm(context);
    }

    /**
     * The waiting or snoozed instance that rings first from now, or null; also kept in
     * nextAlarm.
     */
    public static AlarmInstance getNextAlarm(Context context) {
        // Fired, dismissed and missed instances are not candidates.
        List<AlarmInstance> instances = AlarmInstance.getInstances(context.getContentResolver(),
                "alarm_state=? OR alarm_state=?", String.valueOf(AlarmInstance.SILENT_STATE),
                String.valueOf(AlarmInstance.SNOOZE_STATE));
        long now = System.currentTimeMillis();
        AlarmInstance next = null;
        for (AlarmInstance instance : instances) {
            long time = instance.getCalendar().getTimeInMillis();
            // Only times strictly after now count, so a past-due waiting instance is skipped.
            // Equal times keep the first one found.
            if (time > now && (next == null || time < next.getCalendar().getTimeInMillis())) {
                next = instance;
            }
        }
        nextAlarm = next;
        return next;
    }

    private static void updateNextAlarm(Context context) {
        AlarmInstance next = getNextAlarm(context);
        WidgetUpdateScheduler.getInstance().sendUpdateBroadcast(context,
                next == null ? -1 : next.instanceId);
    }

    private static Alarm findAlarm(Context context, AlarmInstance instance) {
        // The timer's instance (alarm id -10) has no stored alarm.
        if (instance.alarmId == null || instance.alarmId < 0) {
            return null;
        }
        // The in-memory cache is searched first; the database is queried only on a miss.
        Map<Integer, AlarmGroupBean> groups = AlarmCache.getInstance().getAlarmMap();
        if (groups != null) {
            for (AlarmGroupBean group : groups.values()) {
                if (group.alarms == null) {
                    continue;
                }
                for (Alarm alarm : group.alarms) {
                    if (alarm.alarmBean.getId() == instance.alarmId
                            && alarm.alarmBean.getAlarmType().getTypeValue() == instance.alarmType) {
                        return alarm;
                    }
                }
            }
        }
        String[] projection = AlarmInstance.projectionOf(instance.getContentUri());
        // A null projection means the content uri is not known, and no alarm is returned.
        if (projection != null) {
            return Alarm.queryAlarm(context.getContentResolver(), instance.alarmId, projection,
                    instance.getContentUri());
        }
        return null;
    }

    /**
     * The instance's one AlarmManager intent, moving it to the given state: a newer schedule
     * replaces the older one, so a snooze or dismiss also ends the ring's timeout.
     */
    private static PendingIntent createAlarmManagerIntent(Context context, AlarmInstance instance,
                                                          int state, int flags) {
        Intent intent = createStateChangeIntent(context, ALARM_MANAGER_TAG, instance.instanceId,
                state);
        // The request code is instance.hashCode(), so cancelling finds the scheduled intent only
        // when this hash equals the one used at scheduling. FIRED and MISSED intents differ only
        // in their extra, so FLAG_UPDATE_CURRENT rewrites the state of the one pending intent.
        return PendingIntent.getBroadcast(context, instance.hashCode(), intent, flags);
    }

    private static void scheduleInstance(Context context, AlarmInstance instance) {
        long time = instance.getCalendar().getTimeInMillis();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = createAlarmManagerIntent(context, instance,
                AlarmInstance.FIRED_STATE, PendingIntent.FLAG_UPDATE_CURRENT);
        LogUtils2.log(TAG, "schedule " + instance);
        // setAlarmClock fires exactly, even in idle modes, and gives the system the show intent
        // for its next-alarm display. From KitKat a plain set may be delayed, so setExact is used
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent showIntent = Alarm.createIntent(context, AlarmMainActivity.class,
                    instance.alarmId == null ? -1 : instance.alarmId, instance.getContentUri());
            // Activity and broadcast pending intents are kept apart, so sharing the request code
            // does not clash.
            PendingIntent show = PendingIntent.getActivity(context, instance.hashCode(), showIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(time, show), operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, operation);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, operation);
        }
    }

    private static void cancelScheduled(Context context, AlarmInstance instance) {
        // FLAG_NO_CREATE yields null when nothing is set. The state passed does not matter, so
        // this cancels a pending ring or a timeout alike.
        PendingIntent operation = createAlarmManagerIntent(context, instance,
                AlarmInstance.FIRED_STATE, PendingIntent.FLAG_NO_CREATE);
        if (operation != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(operation);
            // Cancelling the pending intent itself makes later FLAG_NO_CREATE lookups return null.
            operation.cancel();
        }
    }

    /**
     * Sets the ringing instance to be missed when its ring ends unanswered.
     */
    private static void scheduleTimeout(Context context, AlarmInstance instance) {
        // E.g. fadeMode 2 gives now + 500 + 180,000 ms.
        long end = System.currentTimeMillis() + RING_DELAY + getRingLength(context, instance);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = createAlarmManagerIntent(context, instance,
                AlarmInstance.MISSED_STATE, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, end, operation);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, end, operation);
        }
    }

    /**
     * How long the instance rings: 1, 3 or 5 minutes by its ringtone length mode, else its tone
     * once (the tone AlarmNotifier falls back to when its own cannot be read).
     */
    private static long getRingLength(Context context, AlarmInstance instance) {
        if (instance.fadeMode > 0 && instance.fadeMode < RING_MINUTES.length) {
            return RING_MINUTES[instance.fadeMode] * 60 * 1000L;
        }
        // Uri.EMPTY counts as no tone.
        Uri uri = instance.ringtone == null || instance.ringtone.equals(Uri.EMPTY)
                ? AlarmUtils.getDefaultRingtoneUri(context, AlarmType.TIMER.getTypeValue())
                : instance.ringtone;
        MediaPlayer tone = MediaPlayer.create(context, uri);
        if (tone == null) {
            tone = MediaPlayer.create(context, AlarmUtils.getDefaultRingtoneUri(context, 99));
        }
        if (tone == null) {
            // No playable tone gives 0, so the timeout falls RING_DELAY after the fire and the
            // instance is missed almost at once.
            return 0;
        }
        // In milliseconds; MediaPlayer reports -1 when the length is unknown.
        long length = tone.getDuration();
        // The player is only used to read the length.
        tone.release();
        return length;
    }

    /**
     * Stops the ringtone when it belongs to this instance (or to no known instance).
     */
    private static void stopRinging(Context context, AlarmInstance instance) {
        AlarmInstance ringing = AlarmNotifier.currentInstance;
        // When another instance is ringing, its sound is left playing.
        if (ringing == null || ringing.instanceId == instance.instanceId) {
            AlarmPlayer.getInstance(context).stop();
        }
    }

    private static void fireInstance(Context context, AlarmInstance instance) {
        LogUtils2.log(TAG, "fire " + instance);
        instance.state = AlarmInstance.FIRED_STATE;
        // Stored as fired before any notification, so receivers that query the instance find
        // FIRED.
        AlarmInstance.updateInstance(context.getContentResolver(), instance);
        if ((instance.alarmType == AlarmType.OPEN_APP.getTypeValue()
                || instance.alarmType == AlarmType.FUNC_SWITH.getTypeValue())
                && instance.isAutoFunction(context)) {
            // 自动执行：直接打开应用或切换开关，只留一条通知
            runFunction(context, instance);
            AlarmNotifier.showAutoFunctionNotification(context, instance);
            // An automatic function never rings: the instance ends at once and the next ring is
            // scheduled.
            endInstance(context, instance);
        } else {
            // before it is shown: an alarm that loses the screen to a ringing one is missed at once
            scheduleTimeout(context, instance);
            AlarmNotifier.showAlarmNotification(context, instance);
        }
        updateNextAlarm(context);
    }

    private static void runFunction(Context context, AlarmInstance instance) {
        if (instance.alarmType == AlarmType.OPEN_APP.getTypeValue()) {
            instance.launchApp(context);
        } else if (instance.alarmType == AlarmType.FUNC_SWITH.getTypeValue()) {
            instance.turnOnSwitch(context);
        }
    }

    /**
     * Deletes the ended instance and schedules its alarm's next ring.
     */
    private static void endInstance(Context context, AlarmInstance instance) {
        // Taken off AlarmManager before deletion, which also drops its timeout since both share
        // the pending intent; a stale alarm would only reach onReceive and find no instance.
        cancelScheduled(context, instance);
        AlarmInstance.deleteInstance(context.getContentResolver(), instance.instanceId);
        updateAlarmState(context, instance);
    }

    private static void setState(Context context, AlarmInstance instance, int state) {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        switch (state) {
            case AlarmInstance.FIRED_STATE:
                fireInstance(context, instance);
                break;
            case AlarmInstance.SNOOZE_STATE: {
                stopRinging(context, instance);
                // This id is shared, so the reminder is cleared whatever instance posted it.
                nm.cancel(REMINDER_NOTIFICATION_ID);
                Calendar snoozeTime = Calendar.getInstance();
                // Snooze counts from now, not from the instance's original time.
                snoozeTime.add(Calendar.MINUTE, instance.getSnoozeMinutes(context));
                instance.setAlarmTime(snoozeTime);
                instance.snoozeCount++;
                instance.state = AlarmInstance.SNOOZE_STATE;
                AlarmInstance.updateInstance(context.getContentResolver(), instance);
                // Replaces the pending timeout, since both use the same pending intent, so a
                // snoozed ring is not marked missed.
                scheduleInstance(context, instance);
                AlarmNotifier.showSnoozeNotification(context, instance);
                updateNextAlarm(context);
                break;
            }
            case AlarmInstance.DISMISSED_STATE:
                stopRinging(context, instance);
                nm.cancel(REMINDER_NOTIFICATION_ID);
                AlarmNotifier.cancelNotification(context, instance);
                endInstance(context, instance);
                break;
            case AlarmInstance.MISSED_STATE:
                stopRinging(context, instance);
                // The instance is stored as missed and taken off AlarmManager before deletion; the
                // missed notification comes after the next ring is scheduled.
                markAlarmMissed(context, instance);
                AlarmInstance.deleteInstance(context.getContentResolver(), instance.instanceId);
                updateAlarmState(context, instance);
                AlarmNotifier.showMissedNotification(context, instance);
                break;
            default:
                LogUtils2.log(TAG, "unknown state " + state + " for " + instance);
                break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (CHANGE_STATE_ACTION.equals(action)) {
            // The id comes from the data set in createStateChangeIntent.
            AlarmInstance instance = AlarmInstance.queryInstance(context.getContentResolver(),
                    Alarm.parseId(intent.getData()));
            if (instance == null) {
                LogUtils2.log(TAG, "no instance for " + intent.getData());
                return;
            }
            setState(context, instance, intent.getIntExtra(STATE_EXTRA, -1));
        } else if (CLICK_ACTION.equals(action)) {
            AlarmInstance instance = AlarmInstance.queryInstance(context.getContentResolver(),
                    intent.getLongExtra("intent_instance_id", -1));
            if (instance == null) {
                return;
            }
            switch (intent.getIntExtra("intent_button_id", 0)) {
                case BUTTON_SNOOZE:
                    setState(context, instance, AlarmInstance.SNOOZE_STATE);
                    break;
                case BUTTON_DISMISS:
                    setState(context, instance, AlarmInstance.DISMISSED_STATE);
                    break;
                case BUTTON_OPEN:
                    context.startActivity(AlarmNotifier.createFullscreenIntent(context, instance, true));
                    break;
                case BUTTON_RUN_FUNCTION:
                    runFunction(context, instance);
                    // The function runs first, then the instance ends as on a dismiss.
                    setState(context, instance, AlarmInstance.DISMISSED_STATE);
                    break;
                default:
                    break;
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // AlarmManager forgets its alarms when the device restarts
            refreshState(context);
        } else if (CLOSE_NOTIFICATION_ACTION.equals(action)) {
            NotificationManager nm =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing id reads as 0.
            nm.cancel(intent.getIntExtra("notification_id_extra", 0));
        }
    }
}
