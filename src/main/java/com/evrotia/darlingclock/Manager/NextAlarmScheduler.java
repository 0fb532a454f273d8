/*
 * Schedules a one-shot check through AlarmScheduler at the lock-screen push time stored in
 * AppSettings, using a lazily built singleton that holds the application context.
 */
package com.evrotia.darlingclock.Manager;

import android.content.Context;

import com.evrotia.darlingclock.DarlingAlarmApp;

import java.util.Calendar;

/**
 * 用于调度弹开锁屏节点闹钟
 */

public class NextAlarmScheduler {
    // ------------------------------------------------------------------基本操作
    private static volatile NextAlarmScheduler instance = null;
    private Context context;

    public static NextAlarmScheduler getInstance() {
        if (instance == null) {
            synchronized (NextAlarmScheduler.class) {
                if (instance == null) {
                    instance = new NextAlarmScheduler(DarlingAlarmApp.getInstance().getApplicationContext());
                }
            }
        }

        return instance;
    }

    private NextAlarmScheduler(Context context) {
        this.context = context;
    }

    public void scheduleNextAlarmCheck() {
        long pushTime = AppSettings.getInstance(context).getPushLockerTime();
        Calendar calendar = Calendar.getInstance();
        // Delay in milliseconds from now: a push time 10 minutes ahead gives 600000, while a time
        // already past gives a negative value and nothing is scheduled.
        long pushNextAlarmCheckMiliSeconds = pushTime - calendar.getTimeInMillis();
        if (pushNextAlarmCheckMiliSeconds >= 0) {
            AlarmScheduler.getInstance(context).scheduleAlarm(4, pushNextAlarmCheckMiliSeconds);
        }
    }
}
