// Stand-in for the old Google Analytics for Android tracker, com.google.android.apps.analytics's
// GoogleAnalyticsTracker, under the obfuscated name and members GoogleAnalyticsTracker.java calls
// (no registry serves that SDK): a() getInstance, a(boolean) the dry-run switch, a(String, int,
// Context) starting a session, a(String) tracking a page view. It sends nothing: page views are
// written to the log.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class h {

    private static final h INSTANCE = new h();

    private boolean dryRun;
    private String accountId;
    private int dispatchPeriod;

    public static h a() {
        return INSTANCE;
    }

    public void a(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public void a(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
        this.dispatchPeriod = dispatchPeriod;
    }

    public void a(String pageUrl) {
        Log.i("GoogleAnalyticsTracker", "trackPageView " + pageUrl + " account=" + accountId
                + " dispatch=" + dispatchPeriod + "s dryRun=" + dryRun);
    }
}
