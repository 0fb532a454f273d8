/*
 * Renders the widget_rolax_analog layout as a tappable analog face. updateWithAlarm sets only a
 * click handler that opens the main activity, with no alarm text, and sends the views to every
 * instance of this provider found through a fixed package name.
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

public class RolaxAnalogWidget extends AlarmWidgetProvider{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    void refreshWidgets(AppWidgetManager appWidgetManager, int[] widgetIds) {

    }

    @Override
    void updateWithAlarm(AlarmInstance alarm, AppWidgetManager widgetManager, int[] widgetIds) {
        //PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(DarlingAlarmApp.getInstance().getApplicationContext(), R.id.widget_main1, AlarmMainActivity.createMainIntent(DarlingAlarmApp.getInstance().getApplicationContext(), "1"), PendingIntent.FLAG_UPDATE_CURRENT);
        //views
        RemoteViews remoteViews = new RemoteViews(DarlingAlarmApp.getInstance().getApplicationContext().getPackageName(), R.layout.widget_rolax_analog);
        remoteViews.setOnClickPendingIntent(R.id.widget_analog_panel_view, pendingIntent);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(DarlingAlarmApp.getInstance().getApplicationContext());
        // Pushed to all instances found by getWidgetIds rather than to the ids passed in.
        appWidgetManager.updateAppWidget(getWidgetIds(appWidgetManager), remoteViews);
    }

    @Override
    public int[] getWidgetIds(AppWidgetManager appWidgetManager) {
        // The package name is fixed, as in NormalAnalogWidget, so the lookup only matches when the
        // installed application id equals it.
        return appWidgetManager.getAppWidgetIds(new ComponentName("com.evrotia.goclockex", RolaxAnalogWidget.class.getName()));
    }

    @Override
    public String getWidgetType() {
        // Returns a theme identifier string rather than the short numeric tags the other widgets
        // return.
        return "com.evrotia.darlingclock.theme.submariner";
    }
}
