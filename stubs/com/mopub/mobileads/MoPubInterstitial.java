// Stand-in for MoPub's com.mopub.mobileads.MoPubInterstitial (no registry serves the SDK). Only
// the SDK hands out loaded ads and this stand-in serves none, so the type is abstract.
package com.mopub.mobileads;

public abstract class MoPubInterstitial {

    /** Interstitial events. */
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public abstract void setInterstitialAdListener(InterstitialAdListener listener);

    public abstract boolean show();
}
