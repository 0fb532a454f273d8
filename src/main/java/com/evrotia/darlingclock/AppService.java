/*
 * Long-running started service that keeps the status notification, widgets and themes in step with
 * system events. onCreate registers three receivers (notification actions, time changes, package
 * installs and removals), listens to missed alarms, the alarm event bus and the weather model,
 * shows or cancels the notification, and copies the bundled ringtones once. Time broadcasts are
 * forwarded as event-bus messages and followed by a widget-update broadcast. Theme package
 * installs and removals update ThemeManager and are broadcast again. onDestroy releases every
 * registration that onCreate makes.
 */
package com.evrotia.darlingclock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.evrotia.darlingclock.Manager.AlarmStateManager;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.MissedAlarmManager;
import com.evrotia.darlingclock.Manager.NotificationChannelHelper;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.DataListener;
import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.appWidget.TransparentWidgetRemoteViews;
import com.evrotia.darlingclock.common.storage.path.StoragePaths;
import com.evrotia.darlingclock.event.AlarmEventBus;
import com.evrotia.darlingclock.notification.NotificationReciver;
import com.evrotia.darlingclock.notification.NotificationRemoteViews;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.weather.bean.WeatherData;
import com.evrotia.darlingclock.weather.data.WeatherModel;
import com.evrotia.goclockex.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

public class AppService extends Service implements DataListener<MissedAlarmManager.MissedAlarmRecord>, AlarmEventBus.MessageListener {
    /**
     * Set only by registerNotificationReceiver. Null means not registered, and the unregister
     * method relies on that.
     */
    private NotificationReciver notificationReceiver;
    /**
     * Holds the anonymous receiver while it is registered. It is null before registration and
     * after unregisterTimeReceiver.
     */
    private BroadcastReceiver timeReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound. Returning null refuses every bind.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerNotificationReceiver();
        registerTimeReceiver();
        registerPackageReceiver();

        // Called only for its side effect of creating the ThemeManager instance. The returned
        // value is discarded.
        ThemeManager.getInstance();
        MissedAlarmManager.getInstance().addListener(this);
        // Clears any foreground state, then posts or cancels the status notification according to
        // the current show mode.
        resetNotification();

        AlarmEventBus.getInstance().register(this);
        WeatherModel.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                .addListener(weatherListener);

        // Runs on every create, but copies only when the target folder is missing.
        copyRawMusic();
    }

    private void copyRawMusic() {
        String musicDir = StoragePaths.ROOT_DIR + File.separator + "rawmusic";
        // The folder's existence is the only marker. Once it exists, even empty or partly filled,
        // nothing is copied again.
        if (!FileUtils.exists(musicDir)) {
            // raws and names are parallel arrays: entry i of one must match entry i of the other,
            // so both must change together.
            int[] raws = {
                    R.raw.darling_barcelona, R.raw.darling_kindle, R.raw.darling_timer,
                    R.raw.darling_waltz_all_night
            };
            String[] names = {
                    "darling_barcelona", "darling_kindle", "darling_timer",
                    "darling_waltz_all_night"
            };
            File oneFileHolder = new File(musicDir);
            oneFileHolder.mkdirs();
            for (int i = 0; i < raws.length; i++) {
                try {
                    // Each resource is saved under its name plus ".mp3", for example
                    // darling_timer.mp3.
                    String outputFileName = names[i] + ".mp3";
                    AlarmUtils.copyRawResource(this, raws[i], musicDir + File.separator + outputFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void registerTimeReceiver() {
        // The null check means repeated calls register only once.
        if (timeReceiver == null) {
            timeReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                        // The system puts the new zone id in the "time-zone" extra, and it is
                        // forwarded as the message's only extra.
                        String timeZoneId = intent.getStringExtra("time-zone");
                        // Each time action posts the same first code 1 with a different third
                        // argument: 3 for a zone change, 2 for a clock set, 1 for the minute tick.
                        // The sender is the anonymous receiver, not the service.
                        AlarmEventBus.getInstance().post(1, this, 3, 0, new Object[]{timeZoneId});
                        sendWidgetUpdate();
                    } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                        // Only a clock change rebuilds the notification before posting. A zone
                        // change and the minute tick do not.
                        refreshNotification();
                        AlarmEventBus.getInstance().post(1, this, 2, 0, new Object[]{});
                        sendWidgetUpdate();
                    } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                        AlarmEventBus.getInstance().post(1, this, 1, 0, new Object[]{});
                        sendWidgetUpdate();
                    } else if (action.equals("action_start_refresh_weather")) {
                        TransparentWidgetRemoteViews.startRefreshAnimation();
                        // The refresh result comes back, if it comes at all, through
                        // weatherListener, which sends a widget update for what 13.
                        WeatherModel.getInstance(DarlingAlarmApp.getInstance()
                                .getApplicationContext()).refreshWeather(DarlingAlarmApp
                                .getInstance().getApplicationContext());
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction("action_start_refresh_weather");

            registerReceiver(timeReceiver, filter);
        }
    }

    private void sendWidgetUpdate() {
        // An implicit broadcast with no extras. Receivers must filter on this exact action string.
        Intent updateWidget = new Intent("action_update_darling_widget");
        sendBroadcast(updateWidget);
    }

    private void unregisterTimeReceiver() {
        if (timeReceiver != null) {
            // Setting the field to null makes a second call a no-op. Unregistering twice would
            // otherwise throw IllegalArgumentException.
            unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }
    }

    private void registerPackageReceiver() {
        // Unlike the other register methods, the null check covers only creation: every call
        // registers the receiver again with a new filter.
        if (packageReceiver == null) {
            packageReceiver = new PackageChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    private void unregisterPackageReceiver() {
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    public Notification createNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creates the channel if it is needed. The same id string goes to the builder below, so
        // the two must stay equal.
        NotificationChannelHelper.ensureChannel(
                notificationManager,
                "darlingClock_notification_channel_id_tool_bar",
                "tool_bar");
        // The custom view shows the next alarm and the current missed-alarm count.
        NotificationRemoteViews remote = new NotificationRemoteViews(getApplicationContext(),
                AlarmStateManager.getNextAlarm(this), MissedAlarmManager.getInstance().getMissedAlarmCount());
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "darlingClock_notification_channel_id_tool_bar")
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker("")
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0))
                .setCustomContentView(remote)
                .build();

        // The plain assignment replaces every flag the builder set and keeps only no-clear and
        // ongoing, so clear-all does not remove the notification.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        try {
            // when is set to the current time plus a fixed offset, so it is a future time rather
            // than the build time.
            notification.when = System.currentTimeMillis() + 1471228928L;
        } catch (Throwable ex) {

        }

        try {
            // Sets the public priority field by reflection to -2, the value of
            // Notification.PRIORITY_MIN. A failure is only logged, and the notification is
            // returned anyway.
            Field prioratyField = notification.getClass().getField("priority");
            prioratyField.setInt(notification, -2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notification;
    }

    protected void registerNotificationReceiver() {
        if (notificationReceiver == null) {
            notificationReceiver = new NotificationReciver(this);
            IntentFilter filter = new IntentFilter();
            // These five actions go to NotificationReciver. The refresh-weather action is also in
            // the time receiver's filter.
            filter.addAction("action_widget_update_next_alarm");
            filter.addAction("action_notification_close_bedside");
            filter.addAction("action_start_refresh_weather");
            filter.addAction("action_notification_close_flashlight");
            filter.addAction("action_notification_open_locker");
            registerReceiver(notificationReceiver, filter);
        }
    }

    protected void unregisterNotificationReceiver() {
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }

    public void resetNotification() {
        // With true, this also removes any notification tied to foreground state.
        // refreshNotification then posts it again or cancels it.
        stopForeground(true);
        refreshNotification();
    }

    @Override
    public boolean onMessage(Object sender, int what, int arg, Object... extras) {
        // Only message 4 rebuilds the notification. true is returned for every message, including
        // the ones that are ignored.
        switch (what) {
            case 4:
                resetNotification();
                break;
        }
        return true;
    }

    @Override
    public long getMessageHandlerId() {
        return -1L;
    }

    @Override
    public long getMessageGroupId() {
        return 0;
    }

    /**
     * Reacts to package broadcasts. New installs and updates of packages whose name contains the
     * theme prefix reach ThemeManager, and installs and removals of those packages are broadcast
     * with the package in "current_package".
     */
    class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.debug("AppService", "onReceive: ");
            String action = intent.getAction();
            String packageName = intent.getDataString();
            if (packageName != null) {
                // getDataString gives "package:<name>". The text after the last colon is kept, so
                // "package:a.b.c" becomes "a.b.c".
                packageName = packageName.substring(packageName.lastIndexOf(":") + 1);
            }
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // 只处理新安装（非升级）
                    if (packageName != null && packageName.contains("com.evrotia.darlingclock.theme")) {
                        ThemeManager.getInstance().loadTheme(getApplicationContext(), packageName, true);
                        // 主题
                        Intent addIntent = new Intent("com.evrotia.darlingclock.theme.ref_theme_data_add.action");
                        addIntent.putExtra("current_package", packageName);
                        // Lets the broadcast reach packages that are installed but have never been
                        // started.
                        addIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        sendBroadcast(addIntent);

                        SharedPreferences sp = DarlingAlarmApp.getInstance().getSharedPreferences("theme_sp_name", Context.MODE_PRIVATE);
                        if (sp != null) {
                            // -1 means no time is stored under this package name, and the check is
                            // skipped.
                            long timeSp = sp.getLong(packageName, -1);
                            if (timeSp != -1) {
                                Calendar instance = Calendar.getInstance();
                                long timeInMillis = instance.getTimeInMillis();
                                // The difference is taken either way round. Stored 10:00 and now
                                // 10:20 gives 20 minutes, which is within 1,800,000 ms (30
                                // minutes), so the event is uploaded.
                                long reducedValue = Math.abs((timeSp - timeInMillis));
                                long halfn_hour = 30 * 60 * 1000;
                                if (reducedValue <= halfn_hour) {
                                    StatisticsReporter.getInstance(DarlingAlarmApp.getInstance())
                                            .uploadEventWithExtra("t000_theme_finish", "", "", "", packageName);
                                }
                            }
                        }
                    }
                    // Runs for every new install, theme or not.
                    onPackageAdded(packageName);
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // During an update the system sends REMOVED with EXTRA_REPLACING true, then ADDED
                // with it true, which is ignored above. Updates are therefore handled in this
                // branch.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                boolean isDarlingClockTheme = packageName != null && packageName.contains("com.evrotia.darlingclock.theme");

                if (replacing) {
                    if (isDarlingClockTheme) {
                        ThemeManager.getInstance().refreshTheme(packageName);
                    }
                    onPackageReplaced(packageName);
                } else {
                    onPackageRemoved(packageName);

                    // 删除
                    if (isDarlingClockTheme) {
                        ThemeManager.getInstance().removeTheme(getApplicationContext(), packageName);
                        Intent delIntent = new Intent("com.evrotia.darlingclock.theme.ref_theme_data_remove.action");
                        delIntent.putExtra("current_package", packageName);
                        sendBroadcast(delIntent);
                    }
                }
            }
        }
    }

    /**
     * Each of these three hooks only writes a debug log.
     */
    private void onPackageRemoved(String packageName) {
        LogUtils2.debug("AppService", "notifyPackageReomve: ");
    }

    private void onPackageReplaced(String packageName) {
        LogUtils2.debug("AppService", "notifyPackageReplace: ");
    }

    private void onPackageAdded(String packageName) {
        LogUtils2.debug("AppService", "notifyPackageAdd: ");
    }

    public void refreshNotification() {
        // Mode 1 hides the notification. Any other value rebuilds and posts it. Both paths use id
        // 4661, so cancel removes what notify posted.
        if (AppSettings.getInstance(getApplicationContext()).getNotificationShowMode() == 1) {
            NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            nm.cancel(4661);
        } else {
            NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            nm.notify(4661, createNotification());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Asks the system to recreate the service after its process is killed, possibly with a
        // null intent. The intent is not read here.
        return START_STICKY;
    }

    /**
     * Created at most once in registerPackageReceiver. Null means not registered.
     */
    private PackageChangeReceiver packageReceiver;

    @Override
    public void onDestroy() {
        // Receivers and listeners are released before super.onDestroy(), so no broadcast or
        // change reaches a destroyed service.
        stopForeground(true);
        unregisterNotificationReceiver();
        unregisterTimeReceiver();
        unregisterPackageReceiver();
        // Each removal matches a registration in onCreate. The weather listener must be the same
        // field object that was added.
        MissedAlarmManager.getInstance().removeListener(this);
        AlarmEventBus.getInstance().unregister(this);
        WeatherModel.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                .removeListener(weatherListener);

        super.onDestroy();
    }

    @Override
    public void onDataChanged(List<MissedAlarmManager.MissedAlarmRecord> list, int what, Object... extras) {
        // Any missed-alarm change rebuilds the notification, whose view shows the missed count.
        refreshNotification();
    }

    /**
     * Kept in a field so the same instance can be removed in onDestroy. Only what 13 triggers a
     * widget update.
     */
    private DataListener weatherListener = new DataListener<WeatherData>() {
        @Override
        public void onDataChanged(List<WeatherData> list, int what, Object... extras) {
            switch (what) {
                case 13:
                    sendWidgetUpdate();
                    break;
            }
        }
    };
}
