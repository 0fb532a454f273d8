package com.evrotia.darlingclock.event.ad;

/**
 * The ad of a theme-shop entrance was clicked. Posted on the EventBus by AdModuleManager; the
 * module id is the entrance number the ad was loaded for.
 */
public class AdClickEvent {

    /**
     * Listeners compare this with the entrance number they loaded their ad for.
     */
    private final int moduleId;

    public AdClickEvent(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }
}
