// Stand-in for the GDPR consent SDK's facade com.cs.bd.gdpr.api.GdprApi (an outside SDK no registry
// serves). It shows no consent dialog: it reports that no decision is needed, to every decide
// listener at once.
package com.cs.bd.gdpr.api;

import android.app.Application;
import android.util.Log;

import com.cs.bd.gdpr.a.a;
import com.cs.bd.gdpr.core.GdprCallbacks;
import com.cs.bd.gdpr.core.GdprConfig;

public class GdprApi {

    private static final GdprApi INSTANCE = new GdprApi();

    public static GdprApi getInstance() {
        return INSTANCE;
    }

    public void init(Application application, GdprConfig config) {
        Log.i("GdprApi", "init " + config);
    }

    public void addDecideListener(GdprCallbacks.DecideListener listener) {
        listener.onDecide(a.a().l());
    }
}
