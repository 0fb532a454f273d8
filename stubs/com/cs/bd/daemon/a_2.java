// Stand-in for the daemon SDK's obfuscated com.cs.bd.daemon.a_2 (an outside SDK no registry serves;
// the names are the ones AppCleaner calls): a() is DaemonManager.getInstance(), a(Context,
// boolean) turns the daemon on or off. The daemon does nothing here, so the switch is only kept.
package com.cs.bd.daemon;

import android.content.Context;

public class a_2 {

    boolean daemonEnabled;

    public static a_2 a() {
        return DaemonManager.getInstance();
    }

    public void a(Context context, boolean enable) {
        daemonEnabled = enable;
    }
}
