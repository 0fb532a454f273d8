package com.evrotia.darlingclock.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.ABTestManager;
import com.evrotia.darlingclock.Manager.NotificationChannelHelper;
import com.evrotia.darlingclock.Utils.DataListener;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.activity.fragment.AlarmListFragment;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.model.ScreenLockConfig;
import com.evrotia.darlingclock.module.statistics.InstallTimeUtils;
import com.evrotia.goclockex.R;

import java.util.List;

/**
 * Pushes one recommended alarm a day during the first days after install; the number of days
 * comes from the screen-lock config ("push_days"). Each push is a notification naming an alarm
 * type the user has not set yet; a tap opens the main screen with the push as the entrance. The
 * task listens to AlarmCache and pushes once the alarms are (re)loaded.
 */
public class ContinuesPushTask implements DataListener<AlarmGroupBean> {
    /**
     * Day of the push run, 0 on the install day; reported one-based when a pushed alarm is added.
     */
    public static int currentIndex = 0;

    private static final String PREFS_NAME = "continues_push_task";
    private static final String KEY_LAST_PUSH_DAY = "last_push_day";
    private static final String CHANNEL_ID = "darlingClock_notification_channel_id_push";
    /**
     * A fixed id: each day's push replaces the previous one, and checkPushStatus cancels it by
     * this id. It is also the PendingIntent request code.
     */
    private static final int NOTIFICATION_ID = 8767;

    /**
     * The types recommended, in order; each day starts one further along.
     */
    private static final AlarmType[] PUSH_TYPES = {
            AlarmType.WAKEUP, AlarmType.SLEEP, AlarmType.DRINK, AlarmType.EAT,
            AlarmType.EYE, AlarmType.RUN, AlarmType.SEDENTARY
    };

    public ContinuesPushTask() {
    }

    /**
     * True while the run lasts: the config gives a positive number of push days and today is
     * one of them.
     */
    public static boolean isEnabled() {
        // No config yet means no push. The run is decided anew on every call, so a config change
        // ends it at once.
        ScreenLockConfig config = ABTestManager.getInstance().getPrimaryConfig();
        if (config == null) {
            return false;
        }
        int installDays = InstallTimeUtils.getInstallDays(DarlingAlarmApp.getInstance());
        // The install day is day 1. With push_days 3, pushes run on days 1 to 3, that is
        // currentIndex 0 to 2.
        return config.getPushDays() > 0 && installDays <= config.getPushDays();
    }

    /**
     * Sets currentIndex to today's day of the run.
     */
    public static void prepare(Context context) {
        // getInstallDays is 1-based, so the index is 0 on the install day.
        currentIndex = InstallTimeUtils.getInstallDays(context) - 1;
    }

    /**
     * Called when the screen-lock config changes: once the run is over or switched off, a push
     * still shown is taken back.
     */
    public static void checkPushStatus() {
        // Only takes the shown push back; the stored push day stays as it is.
        if (!isEnabled()) {
            NotificationManager nm = (NotificationManager) DarlingAlarmApp.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public void onDataChanged(List<AlarmGroupBean> list, int what, Object... extras) {
        // 4 is AlarmCache's reload; the other codes are single edits by the user.
        if (what != 4 || !isEnabled()) {
            return;
        }
        final Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        prepare(context);
        // At most one push a day: the day of the last push is stored, and it is -1 before the
        // first.
        if (PrefsUtil.getInstance(PREFS_NAME).getIntWithDefault(KEY_LAST_PUSH_DAY, -1) == currentIndex) {
            return;
        }
        // push reads the alarm list on the task thread, not in this callback.
        DarlingAlarmApp.postToTaskThread(new Runnable() {
            @Override
            public void run() {
                push(context);
            }
        });
    }

    private void push(Context context) {
        AlarmType type = findMissingType(AlarmCache.getInstance().getSortedAlarms(context, false, false));
        if (type == null) {
            LogUtils2.log("ContinuesPushTask", "every recommended alarm is set, nothing to push");
            return;
        }
        // Stored only once a type was found, so a day when every type is set is tried again on the
        // next reload.
        PrefsUtil.getInstance(PREFS_NAME).putInt(KEY_LAST_PUSH_DAY, currentIndex);

        String typeName = context.getString(type.getEditTile());
        Intent intent = AlarmMainActivity.createDefaultIntent(context, AlarmListFragment.MODE_TAG_FOURTH);
        // NEW_TASK is needed because this context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT makes the pending intent carry today's intent, not an earlier day's.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.push_alarm_title, typeName))
                .setContentText(context.getString(R.string.push_alarm_content))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannelHelper.ensureChannel(nm, CHANNEL_ID, "push");
        nm.notify(NOTIFICATION_ID, notification);
    }

    /**
     * The first recommended type, starting at today's place in the list, of which the user has no
     * alarm; null when every one is set.
     */
    private static AlarmType findMissingType(List<AlarmGroupBean> groups) {
        for (int i = 0; i < PUSH_TYPES.length; i++) {
            // Each day starts one place further along, wrapping around. With currentIndex 8 the
            // order is SLEEP, DRINK, and so on up to WAKEUP (8 % 7 = 1).
            AlarmType candidate = PUSH_TYPES[(currentIndex + i) % PUSH_TYPES.length];
            boolean set = false;
            // A null list counts as no alarms, so the first candidate is returned.
            if (groups != null) {
                for (AlarmGroupBean group : groups) {
                    if (group.getAlarmType() == candidate) {
                        set = true;
                        break;
                    }
                }
            }
            if (!set) {
                return candidate;
            }
        }
        return null;
    }
}
