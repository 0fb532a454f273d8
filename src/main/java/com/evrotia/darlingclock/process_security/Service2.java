package com.evrotia.darlingclock.process_security;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The daemon's service in the ":processSecurity" process. The daemon configuration in
 * DarlingAlarmApp names it together with Receiver2; it only keeps itself alive.
 */
public class Service2 extends Service {

    /**
     * Returning null refuses binding; the service runs only through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
