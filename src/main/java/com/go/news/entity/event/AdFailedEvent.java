package com.go.news.entity.event;

/**
 * Posted on the EventBus when an ad of the news module could not be loaded.
 */
public class AdFailedEvent {

    private final int mAdModuleId;

    /**
     * The id is kept unchecked; listeners compare it against the place codes listed in
     * AdFinishedEvent.
     */
    public AdFailedEvent(int adModuleId) {
        mAdModuleId = adModuleId;
    }

    /**
     * @return the place of the ad, as in AdFinishedEvent
     */
    public int getAdModuleId() {
        return mAdModuleId;
    }
}
