/*
 * Provider for an analog widget whose type string is a theme name. Its only drawing makes the
 * whole panel open the main activity with style "1". The alarm argument and the passed ids are not
 * used: it fetches its own ids and updates those. refreshWidgets draws nothing, so onUpdate's
 * time-only pass leaves this widget as it is.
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

public class LuxuryAnalogWidget extends AlarmWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    void updateWithAlarm(AlarmInstance alarm, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Request code widget_main1 is the one setMainClick uses for style "1". When the two
        // intents also match, both buttons share one pending intent.
        PendingIntent intent = PendingIntent
                .getActivity(
                        DarlingAlarmApp.getInstance().getApplicationContext(),
                        R.id.widget_main1,
                        AlarmMainActivity.createMainIntent(DarlingAlarmApp.getInstance().getApplicationContext(), "1"),
                        PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews rv = new RemoteViews(DarlingAlarmApp.getInstance()
                .getApplicationContext().getPackageName(), R.layout.widget_luxury_analog);
        rv.setOnClickPendingIntent(R.id.widget_analog_panel_view, intent);
        // Takes its own manager and ids instead of the arguments, so every placed widget of this
        // provider is updated on each call.
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(DarlingAlarmApp.getInstance().getApplicationContext());
        int[] widgetIds = getWidgetIds(widgetManager);
        widgetManager.updateAppWidget(widgetIds, rv);
    }

    @Override
    public int[] getWidgetIds(AppWidgetManager appWidgetManager) {
        // Fixed package name, as in AnalogNumberWidget.
        ComponentName componentName = new ComponentName("com.evrotia.goclockex", LuxuryAnalogWidget.class.getName());
        return appWidgetManager.getAppWidgetIds(componentName);
    }

    @Override
    void refreshWidgets(AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    }

    @Override
    public String getWidgetType() {
        // Sent to statistics on widget add and remove. Here it is a theme identifier rather than
        // the numeric strings the other widgets report.
        return "com.evrotia.darlingclock.theme.niello";
    }
}
