package com.evrotia.darlingclock.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.appWidget.BaseWidgetAlarmRemoteViews;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.switches.flashlight.FlashlightManager;
import com.evrotia.goclockex.R;

/**
 * Content of AppService's ongoing tool-bar notification: the next alarm (or that none is set),
 * the number of missed alarms, and buttons to turn the flashlight off while it is on and to turn
 * the lock screen on while it is off. The buttons broadcast to AppService's NotificationReciver.
 */
public class NotificationRemoteViews extends RemoteViews {

    /**
     * @param nextAlarm the alarm that rings next, null when none is set
     * @param missedCount number of missed alarms not yet looked at
     */
    public NotificationRemoteViews(Context context, AlarmInstance nextAlarm, int missedCount) {
        // Built anew for each refresh. Every view's state is set below, so nothing carries over
        // from an earlier build.
        super(context.getPackageName(), R.layout.notification_tool_bar);

        // With no next alarm, the app icon and the no-alarm text take the title's place.
        if (nextAlarm == null) {
            setImageViewResource(R.id.tool_bar_icon, R.drawable.notification_icon);
            setTextViewText(R.id.tool_bar_title, context.getString(R.string.no_alarm_set));
        } else {
            setImageViewResource(R.id.tool_bar_icon,
                    AlarmType.produceAlarmType(nextAlarm.alarmType).getIcon());
            String time = BaseWidgetAlarmRemoteViews.formatAlarmTime(nextAlarm.getCalendar());
            // A snoozed alarm says so before its new time.
            if (nextAlarm.state == AlarmInstance.SNOOZE_STATE) {
                time = context.getString(R.string.edit_snooze_setting) + " " + time;
            }
            // The title is the time, two spaces, then the label. A snoozed alarm puts the snooze
            // string and one space before the time.
            setTextViewText(R.id.tool_bar_title, time + "  " + nextAlarm.getLabel(context));
        }

        // A count of zero or less hides the missed line.
        if (missedCount > 0) {
            setViewVisibility(R.id.tool_bar_missed, View.VISIBLE);
            setTextViewText(R.id.tool_bar_missed,
                    context.getString(R.string.tool_bar_missed_alarms, missedCount));
        } else {
            setViewVisibility(R.id.tool_bar_missed, View.GONE);
        }

        boolean flashlightOn = FlashlightManager.getInstance(context.getApplicationContext()).on;
        // The button shows only while the light is on, since its action can only turn it off.
        setViewVisibility(R.id.tool_bar_flashlight, flashlightOn ? View.VISIBLE : View.GONE);
        setOnClickPendingIntent(R.id.tool_bar_flashlight,
                createBroadcast(context, "action_notification_close_flashlight"));

        boolean lockerOn = AppSettings.getInstance(context.getApplicationContext()).isScreenLocker();
        // The button shows only while the locker is off, since its action can only turn it on.
        setViewVisibility(R.id.tool_bar_locker, lockerOn ? View.GONE : View.VISIBLE);
        setOnClickPendingIntent(R.id.tool_bar_locker,
                createBroadcast(context, "action_notification_open_locker"));
    }

    private static PendingIntent createBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        // Limited to this package, so only this app's receivers get the button broadcasts.
        intent.setPackage(context.getPackageName());
        // The action's hash keeps the two buttons' PendingIntents apart.
        return PendingIntent.getBroadcast(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
