// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd (no registry serves the
// SDK). Only the SDK hands out loaded ads and this stand-in serves none, so the type is abstract.
package com.facebook.ads;

/**
 * Abstract in this stub; the SDK's InterstitialAd is built with a context and placement id and has
 * loadAd, isAdLoaded and destroy.
 */
public abstract class InterstitialAd implements Ad {

    public abstract void setAdListener(InterstitialAdListener adListener);

    public abstract boolean show();
}
