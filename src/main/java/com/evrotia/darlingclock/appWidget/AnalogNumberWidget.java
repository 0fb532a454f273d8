/*
 * Provider for the digital-style widget of type "4". It draws time, date and click targets through
 * AnalogNumberWidgetRemoteViews. It then adds the next alarm's label and time, or a no-alarm
 * message when there is none.
 */
package com.evrotia.darlingclock.appWidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.goclockex.R;

import java.util.Calendar;

public class AnalogNumberWidget extends AlarmWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    void updateWithAlarm(AlarmInstance alarm, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // create builds a new view set each time, with the current time and click intents already
        // set. The cast holds because create instantiates this class.
        AnalogNumberWidgetRemoteViews widgetViews = (AnalogNumberWidgetRemoteViews) AnalogNumberWidgetRemoteViews.create();
        if(alarm != null){
            widgetViews.bindAlarm(alarm);
        }else {
            // With no alarm, the label is blanked and the time slot shows the no-alarm text.
            widgetViews.setTextViewText(R.id.next_alarm_label, "");
            widgetViews.setTextViewText(R.id.widget_next_alarm, DarlingAlarmApp.getInstance().getApplicationContext().getString(R.string.no_alarm_set));
        }
        appWidgetManager.updateAppWidget(appWidgetIds, widgetViews);
    }

    @Override
    public int[] getWidgetIds(AppWidgetManager appWidgetManager) {
        // Ids are looked up under a fixed package name rather than the running context's, so they
        // match only when the app runs under that package.
        return appWidgetManager.getAppWidgetIds(new ComponentName("com.evrotia.goclockex",
                AnalogNumberWidget.class.getName()));
    }

    @Override
    void refreshWidgets(AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Calendar.getInstance();
        // Skips the update when there are no ids. Otherwise it redraws the time and click intents
        // without alarm text.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            appWidgetManager.updateAppWidget(appWidgetIds, AnalogNumberWidgetRemoteViews.create());
        }
    }

    @Override
    public String getWidgetType() {
        return "4";
    }
}
