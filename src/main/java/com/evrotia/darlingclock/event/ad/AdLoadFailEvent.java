package com.evrotia.darlingclock.event.ad;

/**
 * No ad could be loaded for a theme-shop entrance. Posted on the EventBus by AdModuleManager; the
 * module id is the entrance number the ad was loaded for.
 */
public class AdLoadFailEvent {

    /**
     * Listeners compare this with the entrance number whose ad they asked for.
     */
    private final int moduleId;

    public AdLoadFailEvent(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }
}
