/*
 * Drives the transparent digital widget, whose views TransparentWidgetRemoteViews fills with
 * alarm, clock, weather and date. updateWithAlarm builds a complete view set including tap
 * actions, while refreshWidgets rebuilds only the parts written by setTime, for the given ids.
 * Both use widget_transparent_style_layout and find instances through the running package name.
 */
package com.evrotia.darlingclock.appWidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.goclockex.R;

import java.util.Calendar;

/**
 * 透明Widget
 */
public class TransparentWidgetProvider extends AlarmWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Fills in the alarm info, then the current time, then binds the tap actions. The result goes
     * to every instance of this provider through its ComponentName, so widgetIds does not narrow
     * the update.
     */
    @Override
    void updateWithAlarm(AlarmInstance alarm, AppWidgetManager widgetManager, int[] widgetIds) {
        TransparentWidgetRemoteViews views = new TransparentWidgetRemoteViews(DarlingAlarmApp.getInstance().getApplicationContext().getPackageName(),
                R.layout.widget_transparent_style_layout);
        views.setAlarmInfo(alarm);
        views.setTime(Calendar.getInstance());
        views.bindWidgetActions();
        ComponentName componentName = new ComponentName(DarlingAlarmApp.getInstance().getApplicationContext().getPackageName(),
                TransparentWidgetProvider.class.getName());
        widgetManager.updateAppWidget(componentName, views);
    }

    @Override
    public int[] getWidgetIds(AppWidgetManager appWidgetManager) {
        // Uses the running package name, so unlike the analog widgets this matches whatever
        // application id the app is installed under.
        return appWidgetManager.getAppWidgetIds(new ComponentName(DarlingAlarmApp.getInstance().getApplicationContext().getPackageName(),
                TransparentWidgetProvider.class.getName()));
    }

    /**
     * Sends a view set that carries only what setTime writes (clock, AM/PM, weather, refresh icon
     * and date), and only to the ids given.
     */
    @Override
    void refreshWidgets(AppWidgetManager appWidgetManager, int[] widgetIds) {
        TransparentWidgetRemoteViews remoteViews = new TransparentWidgetRemoteViews(DarlingAlarmApp.getInstance().getApplicationContext().getPackageName(),
                R.layout.widget_transparent_style_layout);
        remoteViews.setTime(Calendar.getInstance());
        appWidgetManager.updateAppWidget(widgetIds, remoteViews);
    }

    @Override
    public String getWidgetType() {
        // Matches the "2" tag that TransparentWidgetRemoteViews passes to its click handlers.
        return "2";
    }
}
