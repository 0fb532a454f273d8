// Stand-in for the daemon SDK's com.cs.bd.daemon.DaemonManager (an outside SDK no registry serves),
// which would start a second process to restart the app when it is killed. It does nothing
// here: it keeps the configuration and starts no process.
package com.cs.bd.daemon;

import android.content.Context;

public class DaemonManager extends a_2 {

    private static final DaemonManager INSTANCE = new DaemonManager();

    private DaemonConfiguration configuration;

    public static DaemonManager getInstance() {
        return INSTANCE;
    }

    public void setConfiguration(DaemonConfiguration configuration) {
        this.configuration = configuration;
        daemonEnabled = configuration != null && configuration.enabled;
    }

    /** Called from Application.attachBaseContext; starts nothing. */
    public void attach(Context base) {
    }
}
