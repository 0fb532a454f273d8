package com.evrotia.darlingclock.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.service.notification.NotificationListenerService;

import com.evrotia.darlingclock.Manager.UnreadNotificationManager;
import com.evrotia.darlingclock.Utils.LogUtils2;

import java.util.List;

/**
 * Watches the notification listener (NLService). When the user has granted notification access
 * but the listener is not running in this process, the system is made to bind it again.
 * Started by DarlingAlarmApp on API 18 and later.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationCollectorMonitorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ensureCollectorRunning();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start checks again, so a later start after a grant rebinds the listener.
        ensureCollectorRunning();
        // After the process is killed the system restarts the service, and onCreate checks again.
        return START_STICKY;
    }

    private void ensureCollectorRunning() {
        // Without notification access the system would not bind the listener anyway.
        if (!UnreadNotificationManager.getInstance().isNotificationListenerEnabled()) {
            return;
        }
        ComponentName collector = new ComponentName(this, NLService.class);
        if (isCollectorRunning(collector)) {
            LogUtils2.debug("LockerNotification", "NLService is running");
            return;
        }
        LogUtils2.debug("LockerNotification", "NLService is not running, rebinding");
        toggleNotificationListenerService(collector);
    }

    /**
     * Looks for the listener among the running services of this process.
     */
    private boolean isCollectorRunning(ComponentName collector) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // From API 26 this lists only the caller's own services, which is enough to find the
        // listener.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            // The pid check means a listener counts as running only in this process.
            if (collector.equals(service.service) && service.pid == Process.myPid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disabling and enabling the component makes the system unbind and bind the listener again.
     * From API 24 the listener can also ask for the rebind directly.
     */
    private void toggleNotificationListenerService(ComponentName collector) {
        PackageManager pm = getPackageManager();
        // DONT_KILL_APP keeps this process alive through both changes; the order is disable first,
        // then enable.
        pm.setComponentEnabledSetting(collector,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(collector,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The direct rebind request exists only from API 24; older versions rely on the toggle
            // alone.
            NotificationListenerService.requestRebind(collector);
        }
    }
}
