package com.evrotia.darlingclock.process_security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The daemon's receiver in the ":processSecurity" process. A broadcast to it starts Service2
 * again.
 */
public class Receiver2 extends BroadcastReceiver {

    /**
     * If Service2 is already running, it only gets one more onStartCommand; no second instance is
     * created.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.startService(new Intent(context, Service2.class));
        } catch (Exception e) {
            // A background-start restriction leaves the service stopped.
            e.printStackTrace();
        }
    }
}
