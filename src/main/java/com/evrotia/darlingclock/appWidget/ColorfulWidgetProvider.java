/*
 * Provider for the colourful widget of type "3". refreshWidgets draws only the current time, while
 * updateWithAlarm draws the time together with the next alarm's details. Both build new
 * ColorWidgetRemoteViews, whose click intents are already attached.
 */
package com.evrotia.darlingclock.appWidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.goclockex.R;

import java.util.Calendar;

public class ColorfulWidgetProvider extends AlarmWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    void updateWithAlarm(AlarmInstance alarm, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The time is bound here as well because these views are new, so one update carries both
        // the time and the alarm.
        ColorWidgetRemoteViews rv = new ColorWidgetRemoteViews(DarlingAlarmApp.getInstance().getApplicationContext().getPackageName(), R.layout.widget_color_layout);
        rv.bindCurrentTime(Calendar.getInstance());
        rv.bindAlarm(alarm);
        appWidgetManager.updateAppWidget(appWidgetIds, rv);
    }

    @Override
    public int[] getWidgetIds(AppWidgetManager appWidgetManager) {
        // The component uses the running package name, unlike the fixed package string in
        // AnalogNumberWidget and LuxuryAnalogWidget.
        ComponentName componentName = new ComponentName(DarlingAlarmApp.getInstance().getApplicationContext().getPackageName(),
                ColorfulWidgetProvider.class.getName());
        return appWidgetManager.getAppWidgetIds(componentName);
    }

    @Override
    void refreshWidgets(AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Time-only pass. onUpdate follows it with updateWithAlarm.
        ColorWidgetRemoteViews rv = new ColorWidgetRemoteViews(DarlingAlarmApp.getInstance().getApplicationContext().getPackageName(), R.layout.widget_color_layout);
        rv.bindCurrentTime(Calendar.getInstance());
        appWidgetManager.updateAppWidget(appWidgetIds, rv);
    }

    @Override
    public String getWidgetType() {
        return "3";
    }

}
