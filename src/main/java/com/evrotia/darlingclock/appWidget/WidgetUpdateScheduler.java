/*
 * Keeps the widgets' clock current by arming one AlarmManager alarm for the start of the next
 * minute, which broadcasts the widget update action. It also offers a helper that broadcasts an
 * immediate update together with a next-alarm refresh. The scheduler is a lazily created
 * singleton, and alarmManager is only set inside getInstance, so that must run before
 * scheduleNextUpdate. Each call arms only the next minute, so a repeating tick needs
 * scheduleNextUpdate to be called again after each update.
 */
package com.evrotia.darlingclock.appWidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.LogUtils2;

import java.util.Calendar;

public class WidgetUpdateScheduler{
    private static WidgetUpdateScheduler instance = null;

    private static AlarmManager alarmManager = null;
    /**
     * Minute of the next scheduled update, or -1 before the first schedule.
     */
    private int lastMinute = -1;

    public static WidgetUpdateScheduler getInstance(){
        if (instance == null) {
            instance = new WidgetUpdateScheduler();
            alarmManager = (AlarmManager) DarlingAlarmApp.getInstance().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        }

        return instance;
    }


    /**
     * 设置定时任务,每分钟更新Widget
     */
    public void scheduleNextUpdate(){
        // Seconds are zeroed and one minute is added, so 10:15:42.350 becomes 10:16:00.350;
        // milliseconds are kept, and 10:59 rolls over to 11:00 through add.
        Calendar calendar = Calendar.getInstance();
        //分钟变动的时候去刷新这个状态
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.MINUTE, 1);

        LogUtils2.debug("SchedulTime", "" + calendar.get(Calendar.MINUTE));
        long time = calendar.getTimeInMillis();
        lastMinute = calendar.get(Calendar.MINUTE);

        Intent intent = new Intent("action_update_darling_widget");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // A fixed request code with the same intent yields the same PendingIntent on each call, so
        // AlarmManager replaces the pending alarm instead of stacking a new one every minute.
        final int TIME_UPDATE_REQUEST_ID = 1599516459;
        intent.putExtra("requestId", TIME_UPDATE_REQUEST_ID);

        PendingIntent operation = PendingIntent.getBroadcast(DarlingAlarmApp.getInstance().getApplicationContext(), TIME_UPDATE_REQUEST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        lastMinute = calendar.get(Calendar.MINUTE);

        // RTC rather than RTC_WAKEUP, so the alarm does not wake a sleeping device. On API 23+ the
        // AllowWhileIdle form can still fire during Doze, and on 19+ setExact is used because
        // plain set may be deferred there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, time, operation);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //4.4+使用精确闹钟
            alarmManager.setExact(AlarmManager.RTC, time, operation);
        } else {
            alarmManager.set(AlarmManager.RTC, time, operation);
        }
    }

    public void sendUpdateBroadcast(Context context, long alarmInstance) {
        // Carries the alarm instance id under "alarmInstanceID" for receivers of the update
        // action; a second broadcast then asks for the next-alarm info to be refreshed.
        Intent updateIntent = new Intent("action_update_darling_widget");
        updateIntent.putExtra("alarmInstanceID", alarmInstance);

        context.sendBroadcast(updateIntent);

        Intent updateNextAlarmBroadcast = new Intent("action_widget_update_next_alarm");
        context.sendBroadcast(updateNextAlarmBroadcast);
    }


}
