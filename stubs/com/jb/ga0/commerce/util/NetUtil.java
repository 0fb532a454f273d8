// Stand-in for the commerce SDK utilities' com.jb.ga0.commerce.util.NetUtil (an outside SDK no
// registry serves): the state of the network.
package com.jb.ga0.commerce.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** Whether a network is connected. */
    public static boolean isNetWorkAvailable(Context context) {
        NetworkInfo network = getActiveNetwork(context);
        return network != null && network.isConnected();
    }

    /** Whether the connected network is Wi-Fi. */
    public static boolean isWifiEnable(Context context) {
        NetworkInfo network = getActiveNetwork(context);
        return network != null && network.isConnected()
                && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
