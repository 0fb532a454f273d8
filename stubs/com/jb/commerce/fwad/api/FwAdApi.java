// Stand-in for the fwad ad SDK's facade com.jb.commerce.fwad.api.FwAdApi (an outside SDK no
// registry serves). It serves no ad; it logs the settings and user info it is given and sends
// nothing.
package com.jb.commerce.fwad.api;

import android.content.Context;
import android.util.Log;

import com.jb.commerce.fwad.api.config.FwAdConfig;

public class FwAdApi {

    private static final String TAG = "FwAdApi";

    public static void init(Context context, FwAdConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void setUserInfo(Context context, String buyChannel, int userType, String channel) {
        Log.i(TAG, "setUserInfo buyChannel=" + buyChannel + " userType=" + userType + " channel=" + channel);
    }
}
