// Stand-in for the buy-channel SDK's com.evrotia.commerce.buychannel.BuyChannelApi (an outside SDK
// no registry serves), which attributes an install to the channel the user came from. Nothing
// is sent anywhere: every user here is organic and the attribution is never confirmed, so the
// listeners registered for a channel change are kept but never called.
package com.evrotia.commerce.buychannel;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.evrotia.commerce.buychannel.buyChannel.bean.BuyChannelBean;

import java.util.ArrayList;
import java.util.List;

public class BuyChannelApi {

    private static final String TAG = "BuyChannelApi";

    private static final BuyChannelBean ORGANIC_USER = new BuyChannelBean();

    private static final List<d> LISTENERS = new ArrayList<d>();

    private static boolean debugMode;

    public static void setDebugMode() {
        debugMode = true;
    }

    /** First step of the setup, in every process; gdprAllowed tells whether it may collect. */
    public static void preInit(boolean gdprAllowed, Application application) {
        Log.i(TAG, "preInit gdprAllowed=" + gdprAllowed + " debug=" + debugMode);
    }

    /** Second step: takes the app's settings and has the app upload its basic statistics. */
    public static void init(Application application, BuySdkInitParams params) {
        Log.i(TAG, "init " + params);
        if (params.protocal19Handler != null) {
            params.protocal19Handler.uploadProtocal19();
        }
    }

    public static void registerBuyChannelListener(Context context, d listener) {
        synchronized (LISTENERS) {
            LISTENERS.add(listener);
        }
    }

    public static BuyChannelBean getBuyChannelBean(Context context) {
        return ORGANIC_USER;
    }
}
