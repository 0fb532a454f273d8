// Stand-in for the commerce SDK's dynamic-load manager com.evrotia.commerce.dyload.manager.DyManager
// (an outside SDK no registry serves). It loads no plugins; it keeps the client params the app
// gives it and logs them.
package com.evrotia.commerce.dyload.manager;

import android.content.Context;
import android.util.Log;

import com.evrotia.commerce.dyload.update.AbsClientParams;

public class DyManager {

    private static DyManager instance;

    private AbsClientParams clientParams;

    private DyManager() {
    }

    public static synchronized DyManager getInstance(Context context) {
        if (instance == null) {
            instance = new DyManager();
        }
        return instance;
    }

    public void setClientParams(AbsClientParams clientParams) {
        this.clientParams = clientParams;
        Log.i("DyManager", "setClientParams " + clientParams);
    }

    public AbsClientParams getClientParams() {
        return clientParams;
    }
}
