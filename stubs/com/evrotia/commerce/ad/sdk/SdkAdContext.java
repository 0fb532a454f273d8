// Stand-in for the commerce ad SDK's com.evrotia.commerce.ad.sdk.SdkAdContext (an outside SDK no
// registry serves): a context that also carries the Activity an ad may be shown from.
package com.evrotia.commerce.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class SdkAdContext extends ContextWrapper {

    private final Activity activity;

    public SdkAdContext(Context base, Activity activity) {
        super(base);
        this.activity = activity;
    }

    /** Whether Facebook native ads get the Activity rather than the application context. */
    public boolean needPassActivity2FbNativeAd() {
        return false;
    }
}
