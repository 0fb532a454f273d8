package com.go.news.entity.event;

/**
 * Posted on the EventBus when the user clicked an ad of the news module.
 */
public class AdClickedEvent {

    private final int mAdModuleId;

    /**
     * The id is kept unchecked; listeners compare it against the place codes listed in
     * AdFinishedEvent.
     */
    public AdClickedEvent(int adModuleId) {
        mAdModuleId = adModuleId;
    }

    /**
     * @return the place of the ad, as in AdFinishedEvent
     */
    public int getAdModuleId() {
        return mAdModuleId;
    }
}
