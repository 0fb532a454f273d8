/*
 * Renders the plain analog home-screen widget. updateWithAlarm builds a RemoteViews from
 * widget_normal_analog, puts the next alarm time (or a no-alarm message) in its text line, and
 * adds a tap handler that opens the main activity. It then pushes the views to every instance
 * registered under this provider. The overrides fill in hooks declared by AlarmWidgetProvider.
 */
package com.evrotia.darlingclock.appWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.goclockex.R;

public class NormalAnalogWidget extends AlarmWidgetProvider{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    void refreshWidgets(AppWidgetManager appWidgetManager, int[] widgetIds) {

    }

    @Override
    void updateWithAlarm(AlarmInstance alarm, AppWidgetManager widgetManager, int[] widgetIds) {
        //标题
        String strTitle = DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.no_alarm_set);
        if (alarm != null) {
            String strAlarmNextTime = BaseWidgetAlarmRemoteViews.formatAlarmTime(alarm.getCalendar());
            strTitle = strAlarmNextTime;
        }

        //PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(DarlingAlarmApp.getInstance().getApplicationContext(), R.id.widget_main1, AlarmMainActivity.createMainIntent(DarlingAlarmApp.getInstance().getApplicationContext(), "1"), PendingIntent.FLAG_UPDATE_CURRENT);
        //views
        RemoteViews remoteViews = new RemoteViews(DarlingAlarmApp.getInstance().getApplicationContext().getPackageName(), R.layout.widget_normal_analog);
        remoteViews.setTextViewText(R.id.widget_analog_next_alarm_txt, strTitle);
        remoteViews.setOnClickPendingIntent(R.id.widget_analog_panel_view, pendingIntent);

        // The views go to all instances returned by getWidgetIds, using a freshly obtained
        // AppWidgetManager rather than the manager and ids passed in.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(DarlingAlarmApp.getInstance().getApplicationContext());
        appWidgetManager.updateAppWidget(getWidgetIds(appWidgetManager), remoteViews);
    }

    @Override
    public int[] getWidgetIds(AppWidgetManager appWidgetManager) {
        // Hard-coded package name: this lookup finds nothing if the application id differs from
        // "com.evrotia.goclockex".
        return appWidgetManager.getAppWidgetIds(new ComponentName("com.evrotia.goclockex", NormalAnalogWidget.class.getName()));
    }

    @Override
    public String getWidgetType() {
        // The same "1" tag is handed to createMainIntent when the tap intent is built.
        return "1";
    }
}
