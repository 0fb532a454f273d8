package com.evrotia.darlingclock.ad;

import android.app.Activity;

import com.evrotia.commerce.ad.manager.AdSdkManager;

/**
 * A load asked for before the ad SDK finished initializing; AdManager keeps it and replays it
 * once the SDK is ready. A request without a layout has layout id -1 and no activity.
 */
public class AdRequest {

    /**
     * All fields are final, so a kept request replays exactly what was first asked for.
     */
    private final int moduleId;

    private final int adCount;

    private final AdSdkManager.ILoadAdvertDataListener listener;

    private final int threadPoolFlag;

    private final int layoutId;

    /**
     * The activity stays referenced for as long as this request is kept.
     */
    private final Activity activity;

    public AdRequest(int moduleId, int adCount, AdSdkManager.ILoadAdvertDataListener listener,
                     int threadPoolFlag) {
        // Without a layout the request carries layout id -1 and no activity.
        this(moduleId, adCount, listener, threadPoolFlag, -1, null);
    }

    public AdRequest(int moduleId, int adCount, AdSdkManager.ILoadAdvertDataListener listener,
                     int threadPoolFlag, int layoutId, Activity activity) {
        this.moduleId = moduleId;
        this.adCount = adCount;
        this.listener = listener;
        this.threadPoolFlag = threadPoolFlag;
        this.layoutId = layoutId;
        this.activity = activity;
    }

    public int getModuleId() {
        return moduleId;
    }

    public int getAdCount() {
        return adCount;
    }

    public AdSdkManager.ILoadAdvertDataListener getListener() {
        return listener;
    }

    public int getThreadPoolFlag() {
        return threadPoolFlag;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public Activity getActivity() {
        return activity;
    }
}
