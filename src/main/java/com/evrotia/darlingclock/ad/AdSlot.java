/*
 * Holds the state of one ad slot: its type, a primary and a secondary cached ad, an enabled flag,
 * and a shown flag that lapses after five minutes. Subclasses decide which ads the slot accepts
 * and when it is ready. They may also override the defaults for display size, image processors,
 * priority and canShow.
 */
package com.evrotia.darlingclock.ad;

public abstract class AdSlot {

    private int type;

    /**
     * Returned by getLock for callers that guard the slot's ads with it.
     */
    private Object lock = new Object();

    private boolean enabled = true;

    private AdCacheItem primaryAd;

    private AdCacheItem secondaryAd;

    private boolean shown = false;

    /**
     * -1 means the slot has never been marked shown; setShown(false) keeps the old time.
     */
    private long shownTime = -1;

    /**
     * Private, so every slot must be built with a type.
     */
    private AdSlot() {
    }

    public AdSlot(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean canShow() {
        return true;
    }

    public Object getLock() {
        return lock;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AdCacheItem getPrimaryAd() {
        return primaryAd;
    }

    public AdCacheItem getSecondaryAd() {
        return secondaryAd;
    }

    public void setPrimaryAd(AdCacheItem primaryAd) {
        this.primaryAd = primaryAd;
    }

    public void setSecondaryAd(AdCacheItem secondaryAd) {
        this.secondaryAd = secondaryAd;
    }

    public abstract boolean canLoad(AdCacheItem candidate);

    public abstract boolean isReady();

    public com.nostra13.universalimageloader.core.assist.ImageSize getDisplaySize() {
        return null;
    }

    public com.nostra13.universalimageloader.core.process.BitmapProcessor getMainImageConfig() {
        return null;
    }

    public com.nostra13.universalimageloader.core.process.BitmapProcessor getIconImageConfig() {
        return null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setShown(boolean isShown) {
        shown = isShown;
        if (shown) {
            shownTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns the shown flag, clearing it once five minutes have passed since it was set
     * or the clock went back.
     */
    public boolean isExpired() {
        if (shown == true && shownTime != -1) {
            long time = System.currentTimeMillis() - shownTime;
            // Five minutes is 300000 ms. A slot shown 301000 ms ago is cleared and returns false,
            // while one shown 299000 ms ago stays shown.
            if (time > 5 * 60 * 1000 || time < 0) {
                shown = false;
            }
        }
        return shown;
    }

    public int getPriority() {
        // Default priority for slots that do not override it.
        return -1;
    }
}
