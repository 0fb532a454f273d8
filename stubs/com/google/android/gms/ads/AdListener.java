// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (the ads SDK is not
// served to this build): the ad callbacks, each doing nothing unless overridden, as in the SDK.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
