// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAdListener (no registry
// serves the SDK): AdListener plus the full-screen display callbacks.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
