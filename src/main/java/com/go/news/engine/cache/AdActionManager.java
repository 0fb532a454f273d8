package com.go.news.engine.cache;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which ad places were cancelled: an ad load that ends after its place was cancelled
 * is not delivered. A new load of the place lifts the cancel.
 */
public class AdActionManager {

    /**
     * A set, so repeated cancels of one place count once. Guarded by this object's lock, since
     * loads end on other threads.
     */
    private final Set<Integer> mCancelledAds = new HashSet<>();

    private static final class InstanceHolder {
        private static final AdActionManager INSTANCE = new AdActionManager();
    }

    private AdActionManager() {

    }

    public static AdActionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Drops the result of the pending load of this ad place (4097, 4099 or 4101).
     */
    public synchronized void cancelAd(int adModuleId) {
        mCancelledAds.add(adModuleId);
    }

    /**
     * AdManager calls this at each new load of the place, cache loads included.
     */
    synchronized void resumeAd(int adModuleId) {
        mCancelledAds.remove(adModuleId);
    }

    synchronized boolean isCancelled(int adModuleId) {
        return mCancelledAds.contains(adModuleId);
    }
}
