// Stand-in for the commerce SDK's com.evrotia.commerce.dyload.util.NetworkUtil (an outside SDK no
// registry serves; the first commit holds only the dyload.download package beside it): the kind
// of the connected network.
package com.evrotia.commerce.dyload.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    /** The kind of network: none, Wi-Fi, a mobile generation, or another. */
    public enum NetworkType {
        none, wifi, mobile2g, mobile3g, mobile4g, other
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return NetworkType.none;
        }
        if (network.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.wifi;
        }
        if (network.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.other;
        }
        switch (network.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.mobile2g;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.mobile3g;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.mobile4g;
            default:
                return NetworkType.other;
        }
    }
}
