/*
 * Schedules, cancels and handles the app's timed broadcasts through AlarmManager. Callers pass a
 * delay relative to now, and scheduleAlarmWithRequest turns it into an absolute trigger time on
 * the clock that matches the alarm type. The pending broadcast is told apart from others by its
 * request code. onAlarmTriggered takes a fired request code, does that code's job and, for codes
 * 0, 999 and 2, schedules the same code again so the job repeats. The sleep reminder (code 5) is
 * computed on a new thread from the last advice time kept in AppSettings. When a day has no usable
 * slot, it loops back through scheduleNextSleepReminder.
 */
package com.evrotia.darlingclock.Manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.analytics.event.EventTracker;
import com.evrotia.darlingclock.service.AlarmNotifier;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.upgrade.UpgradeManager;

import java.util.Calendar;

/**
 * Singleton over AlarmManager. Every alarm set through it fires a broadcast with action
 * "com.evrotia.goclockex.assist" and carries its request code as the "requestId" extra.
 * onAlarmTriggered dispatches on that code.
 */
public class AlarmScheduler {
    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static AlarmScheduler INSTANCE;
    private Context mContext;
    private AlarmManager mAlarmManager;

    static {
        INSTANCE = null;
    }

    /**
     * The context kept here is the one used for every PendingIntent this instance builds.
     */
    private AlarmScheduler(final Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Uses double-checked locking, so only the context from the very first call is stored;
     * contexts passed on later calls are ignored.
     */
    public static AlarmScheduler getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (AlarmScheduler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AlarmScheduler(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * timeMs is a delay, not a clock time. For example, scheduleAlarm(0,
     * AlarmManager.INTERVAL_HALF_DAY) sets a wake-up alarm twelve hours after the call, on the
     * wall clock.
     */
    public void scheduleAlarm(final int requestCode, final long timeMs) {
        scheduleAlarmWithRequest(AlarmManager.RTC_WAKEUP, requestCode, timeMs);
    }

    /**
     * A negative delay is silently ignored, and any exception is printed and swallowed, so the
     * caller never learns whether the alarm was set.
     */
    public synchronized void scheduleAlarmWithRequest(final int type, final int requestCode, final long timeMs) {
        try {
            if (timeMs < 0) {
                return;
            }
            Intent intent = new Intent("com.evrotia.goclockex.assist");
            intent.setPackage(DarlingAlarmApp.getInstance().getPackageName());
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("requestId", requestCode);
            // PendingIntent matching ignores extras, so the request code is what keeps alarms with
            // the same action and package apart. FLAG_UPDATE_CURRENT overwrites the extras of an
            // existing match, and setting it again replaces the earlier alarm for that code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            long triggerTime;
            // Elapsed types count from boot and RTC types from the epoch, so the delay must be
            // added to the matching clock or the trigger would land far from the intended moment.
            if (type == AlarmManager.ELAPSED_REALTIME || type == AlarmManager.ELAPSED_REALTIME_WAKEUP) {
                triggerTime = SystemClock.elapsedRealtime() + timeMs;
            } else {
                triggerTime = System.currentTimeMillis() + timeMs;
            }
            // From M on, the alarm is exact and still fires in idle (Doze) mode. From KitKat on,
            // setExact is needed because set() may be batched. Before KitKat, set() was already
            // exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAlarmManager.setExactAndAllowWhileIdle(type, triggerTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mAlarmManager.setExact(type, triggerTime, pendingIntent);
            } else {
                mAlarmManager.set(type, triggerTime, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same delay-to-trigger conversion as scheduleAlarmWithRequest, but with the caller's own
     * intent. On M and later it still uses setExact, which the system may defer while the device
     * is idle.
     */
    public synchronized void scheduleAlarmWithIntent(final int type, final int requestCode, final long timeMs, final Intent intent) {
        try {
            if (timeMs < 0) {
                return;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            long triggerTime;
            if (type == AlarmManager.ELAPSED_REALTIME || type == AlarmManager.ELAPSED_REALTIME_WAKEUP) {
                triggerTime = SystemClock.elapsedRealtime() + timeMs;
            } else {
                triggerTime = System.currentTimeMillis() + timeMs;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mAlarmManager.setExact(type, triggerTime, pendingIntent);
            } else {
                mAlarmManager.set(type, triggerTime, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds an intent with the same action, package and request code as the one scheduled, so
     * the resulting PendingIntent matches it and cancel removes that alarm.
     */
    public synchronized void cancelAlarm(final int requestCode) {
        Intent intent = new Intent("com.evrotia.goclockex.assist");
        intent.putExtra("requestId", requestCode);
        intent.setPackage(DarlingAlarmApp.getInstance().getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.cancel(pendingIntent);
    }

    /**
     * Arms the code 999 job immediately (delay 0) and the code 0 job twelve hours out, then starts
     * the next-alarm check. Both codes re-arm themselves in onAlarmTriggered.
     */
    public void scheduleAllAlarms() {
        //上报打点信息
        scheduleAlarm(999, 0);

        scheduleAlarm(0, AlarmManager.INTERVAL_HALF_DAY);

        NextAlarmScheduler.getInstance().scheduleNextAlarmCheck();
    }

    /**
     * 604800000 ms is seven days. If the last advice was at day 0 and nowTimInMillis is day 8, the
     * reminder is cancelled and not scheduled again.
     */
    private void scheduleNextSleepReminder(final long nowTimInMillis) {
        long lastAdviseTime = AppSettings.getInstance(DarlingAlarmApp.getInstance()).getLastAdviseSleepTime();
        // 距上次提醒超过7天则取消
        if (nowTimInMillis - lastAdviseTime > 604800000L && lastAdviseTime != -1) {
            com.evrotia.darlingclock.Utils.LogUtils2.log("alarmTask", "找不到合适的，退出,取消睡觉提醒");
            cancelAlarm(5);
            return;
        }
        // -1 means no advice has been recorded yet, so now is stored as the base for later
        // seven-day checks.
        if (lastAdviseTime == -1) {
            AppSettings.getInstance(DarlingAlarmApp.getInstance()).setLastAdviseSleepTime(nowTimInMillis);
        }
        scheduleSleepReminder(nowTimInMillis);
    }

    public void refreshSleepReminder() {
        // Uses the stored last advice time as the base, not the current time.
        scheduleSleepReminder(AppSettings.getInstance(DarlingAlarmApp.getInstance()).getLastAdviseSleepTime());
    }

    /**
     * Returns early when sleep advice is disabled in AppSettings. Otherwise each call starts a new
     * thread. The scheduling and cancelling it calls are synchronized, so they serialize with
     * other callers.
     */
    private void scheduleSleepReminder(final long nowTimeInMillis) {
        if (!AppSettings.getInstance(DarlingAlarmApp.getInstance()).isSleepAdviseEnable()) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                //获取上次安排到场景提示的时间
                Calendar nextCal = Calendar.getInstance();
                final Calendar nowCal = Calendar.getInstance();
                // With a stored time T, nowCal becomes T plus one day and nextCal becomes T plus
                // two days after the extra add below. With -1, nowCal stays at the current time
                // and nextCal is one day ahead.
                if (nowTimeInMillis != -1) {
                    nextCal.setTimeInMillis(nowTimeInMillis);
                    nowCal.setTimeInMillis(nowTimeInMillis);
                    nextCal.add(Calendar.DAY_OF_YEAR, 1);
                    nowCal.add(Calendar.DAY_OF_YEAR, 1);
                }
                //加一天
                nextCal.add(Calendar.DAY_OF_YEAR, 1);

                // A null result means the day has no slot. The retry goes through
                // scheduleNextSleepReminder, so the seven-day cutoff is checked again on every
                // loop.
                Calendar nextPossibleTime = AlarmUtils.adjustForSleepAlarm(nextCal);
                if (nextPossibleTime == null) {
                    //今天不行了，继续调用
                    LogUtils2.log("alarmTask", "今天不行了，继续调用1" + String.format("%04d-%02d-%02d,%02d:%02d", nowCal.get(Calendar.YEAR), (nowCal.get(Calendar.MONTH) + 1), nowCal.get(Calendar.DAY_OF_MONTH), nowCal.get(Calendar.HOUR_OF_DAY), nowCal.get(Calendar.MINUTE)));
                    scheduleNextSleepReminder(nowCal.getTimeInMillis());
                } else if (nextPossibleTime.get(Calendar.YEAR) == 1969) {
                    //下次拿到的是无效时间；
                    LogUtils2.log("alarmTask", "取消睡觉提醒");
                    cancelAlarm(5);
                    return;
                } else {
                    long timeInMills;
                    // Time of day in minutes; 420 is 07:00.
                    int timeMin = nextPossibleTime.get(Calendar.HOUR_OF_DAY) * 60 + nextPossibleTime.get(Calendar.MINUTE);
                    // After 07:00 the reminder is 22:30 on the previous evening. For example,
                    // 08:15 goes back nine hours to 23:15, minutes are set to 0 giving 23:00, and
                    // then 30 minutes are taken off.
                    if (timeMin > 420) {
                        nextPossibleTime.add(Calendar.HOUR_OF_DAY, -(nextPossibleTime.get(Calendar.HOUR_OF_DAY) + 1));
                        nextPossibleTime.set(Calendar.MINUTE, 0);
                        nextPossibleTime.add(Calendar.MINUTE, -30);
                        nextPossibleTime.set(Calendar.MILLISECOND, 0);
                        nextPossibleTime.set(Calendar.SECOND, 0);
                        timeInMills = nextPossibleTime.getTimeInMillis();
                    } else {
                        // At or before 07:00 the reminder is 8 h 30 min earlier. For example,
                        // 06:30 gives 22:00 on the previous day.
                        nextPossibleTime.add(Calendar.HOUR_OF_DAY, -8);
                        nextPossibleTime.add(Calendar.MINUTE, -30);
                        timeInMills = nextPossibleTime.getTimeInMillis();
                    }
                    Intent remindIntent = new Intent("com.evrotia.goclockex.assist");
                    remindIntent.setPackage(DarlingAlarmApp.getInstance().getPackageName());
                    remindIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    remindIntent.putExtra("requestId", 5);
                    // The time sent to the notification is 30 minutes after the reminder, so a
                    // 22:30 reminder carries 23:00.
                    remindIntent.putExtra("advise_sleep_time", timeInMills + 1800000L);
                    // A reminder time already in the past restarts the search from the current
                    // time instead of scheduling.
                    if (timeInMills - Calendar.getInstance().getTimeInMillis() < 0) {
                        //今天不行了，继续调用
                        Calendar now = Calendar.getInstance();
                        LogUtils2.log("alarmTask", "今天不行了，继续调用" + String.format("%04d-%02d-%02d,%02d:%02d", now.get(Calendar.YEAR), (now.get(Calendar.MONTH) + 1), now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
                        scheduleNextSleepReminder(now.getTimeInMillis());
                    } else {
                        LogUtils2.log("alarmTask", "安排下一次的睡觉提醒,时间=" + String.format("%04d-%02d-%02d,%02d:%02d", nextPossibleTime.get(Calendar.YEAR), (nextPossibleTime.get(Calendar.MONTH) + 1), nextPossibleTime.get(Calendar.DAY_OF_MONTH), nextPossibleTime.get(Calendar.HOUR_OF_DAY), nextPossibleTime.get(Calendar.MINUTE)));
                        // The absolute time is turned back into a delay, because
                        // scheduleAlarmWithIntent adds currentTimeMillis to it again for
                        // RTC_WAKEUP.
                        scheduleAlarmWithIntent(
                                AlarmManager.RTC_WAKEUP,
                                5,
                                timeInMills - Calendar.getInstance().getTimeInMillis(), remindIntent);

                    }
                }

            }
        }.start();

    }

    /**
     * Runs the job for a fired request code. Only codes 0, 999 and 2 schedule themselves again; 6,
     * 9 and 10 run once.
     */
    public void onAlarmTriggered(final int requestId, final Intent intent) {
        switch (requestId) {
            case 0:
                UpgradeManager.getInstance().checkUpgrade(mContext);
                // Re-arms the code 0 check twelve hours from now.
                scheduleAlarm(0, AlarmManager.INTERVAL_HALF_DAY);
                break;
            case 999:
                // The upload is skipped unless appStarted is set, but the next run is still
                // scheduled eight hours out.
                if (DarlingAlarmApp.appStarted) {
                    StatisticsReporter.getInstance(mContext).uploadInBackground();
                }
                scheduleAlarm(999, 8 *
                        AlarmManager.INTERVAL_HOUR
                );
                break;
            case 5:
                // -1 marks a missing extra. In that case no notification is shown and the stored
                // advice time is left unchanged before the next reminder is computed.
                long adviseSleepTime = intent.getLongExtra("advise_sleep_time", -1);
                if (adviseSleepTime != -1) {
                    AlarmNotifier.showSleepNotification(mContext, adviseSleepTime);
                    AppSettings.getInstance(DarlingAlarmApp.getInstance()).setLastAdviseSleepTime(Calendar.getInstance().getTimeInMillis());
                }
                refreshSleepReminder();
                break;
            case 2: {
                ABTestManager.getInstance().refreshConfig();
                scheduleAlarm(2, 8 * AlarmManager.INTERVAL_HOUR);
            }
            break;
            case 6:
                EventTracker.getInstance().track();
                break;
            case 9:
                // 留存提醒1天
                LogUtils2.logInfo("yao","留存超过一天了");
                break;
            case 10:
                LogUtils2.logInfo("yao","留存超过七天了");
                // 留存提醒7天
                break;

        }
    }


}
