/*
 * Base for the home-screen clock widgets. It reports add and remove events to statistics, and on
 * each system update or custom refresh broadcast it schedules the next update and redraws.
 * Subclasses supply their ids, a type string and the two drawing steps. onUpdate draws the
 * time-only views first, then the views with a freshly looked-up next alarm. The custom broadcast
 * draws only with the cached AlarmStateManager.nextAlarm.
 */
package com.evrotia.darlingclock.appWidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AlarmStateManager;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.statistics.StatisticsReporter;

/**
 * 小部件基类provider
 */
public abstract class AlarmWidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Statistics are sent only when DarlingAlarmApp.appStarted is set; otherwise the event is
        // dropped.
        if (DarlingAlarmApp.appStarted) {
            StatisticsReporter.getInstance(
                    DarlingAlarmApp.getInstance().getApplicationContext()).
                    uploadEventWithExtra("widget_add",
                            "", getWidgetType(), "", "");
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (DarlingAlarmApp.appStarted) {
            StatisticsReporter.getInstance(
                    DarlingAlarmApp.getInstance().getApplicationContext()).
                    uploadEventWithExtra("widget_del",
                            "", getWidgetType(), "", "");
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Scheduling comes before drawing, so the next refresh is queued even if drawing fails.
        WidgetUpdateScheduler.getInstance().scheduleNextUpdate();
        // refreshWidgets runs before refreshWithNextAlarm, so the alarm-bound views are the last
        // applied.
        refreshWidgets(appWidgetManager, appWidgetIds);
        refreshWithNextAlarm(appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager == null) {
            return;
        }
        String action = intent.getAction();
        // Only the custom refresh action is handled here. System widget broadcasts are dispatched
        // by super.onReceive to onUpdate and the other callbacks.
        if (action.equals("action_update_darling_widget")) {
            LogUtils2.log("WeatherModel", "onReceive: ");
            int[] appWidgetIds = getWidgetIds(appWidgetManager);
            // With no placed widgets of this provider there is nothing to draw, and no update is
            // rescheduled.
            if (appWidgetIds == null || appWidgetIds.length == 0) {
                return;
            }
            WidgetUpdateScheduler.getInstance().scheduleNextUpdate();
            // Uses the cached next alarm, unlike onUpdate, which queries
            // AlarmStateManager.getNextAlarm.
            updateWithAlarm(AlarmStateManager.nextAlarm, appWidgetManager, appWidgetIds);
        }
    }

    private void refreshWithNextAlarm(AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Looks the next alarm up afresh. A null result is passed on unchanged for the subclass to
        // handle.
        AlarmInstance nextAlarm = AlarmStateManager.getNextAlarm(
                DarlingAlarmApp.getInstance().getApplicationContext());
        updateWithAlarm(nextAlarm, appWidgetManager, appWidgetIds);
    }

    /**
     * Draws the widgets for the given alarm, which may be null.
     */
    abstract void updateWithAlarm(AlarmInstance alarm, AppWidgetManager appWidgetManager, int[] appWidgetIds);

    abstract void refreshWidgets(AppWidgetManager appWidgetManager, int[] appWidgetIds);

    public abstract String getWidgetType();

    /**
     * 获取provider的widgetId
     */
    public abstract int[] getWidgetIds(AppWidgetManager appWidgetManager);
}
